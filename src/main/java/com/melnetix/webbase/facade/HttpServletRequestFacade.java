/*
 * Adapts an engine Request to HttpServletRequest, mostly by forwarding each call. It adds the
 * servlet API rules on top: null or -1 for absent values, a locale list from Accept-Language,
 * relative dispatcher paths, and a body stream bounded by Content-Length. The body stream is built
 * once and kept until recycle, so getInputStream and getReader read the same bytes.
 */
package com.melnetix.webbase.facade;

import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.ServerSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.Principal;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The servlet API view of an engine request.
 */
public class HttpServletRequestFacade implements HttpServletRequest {
    private final Request req;
    private ServletInputStream stream;

    public HttpServletRequestFacade(Request req) {
        this.req = req;
    }

    public Request getRealRequest() {
        return req;
    }

    public Object getAttribute(String name) { return req.getAttribute(name); }
    public Enumeration getAttributeNames() { return req.getAttributeNames(); }
    public void setAttribute(String name, Object o) { req.setAttribute(name, o); }
    public void removeAttribute(String name) { req.removeAttribute(name); }
    public String getCharacterEncoding() { return req.getCharacterEncoding(); }

    public void setCharacterEncoding(String enc) throws UnsupportedEncodingException {
        "".getBytes(enc);
        req.setCharacterEncoding(enc);
    }

    public int getContentLength() { return req.getContentLength(); }
    public String getContentType() { return req.getContentType(); }

    /** Drops the input stream of the last request. */
    public void recycle() {
        stream = null;
    }

    /** The body: Content-Length bytes of the connection's stream, when that header is given. */
    public ServletInputStream getInputStream() throws IOException {
        if (stream == null) {
            final InputStream in = req.getInputStream();
            stream = new ServletInputStream() {
                // Bytes still allowed to be read. A negative Content-Length means no limit, so
                // reading runs to the end of the underlying stream.
                private int left = req.getContentLength();

                public int read() throws IOException {
                    byte[] b = new byte[1];
                    // Masks the byte to 0 to 255 so that a 0xFF byte is not taken for end of
                    // stream.
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    if (in == null || left == 0) return -1;
                    int n = in.read(b, off, left < 0 ? len : Math.min(len, left));
                    // Example: with Content-Length 10, a read of 4096 asks for at most 10 bytes;
                    // once left reaches 0, every later read returns -1.
                    if (n > 0 && left > 0) left -= n;
                    return n;
                }
            };
        }
        return stream;
    }

    public BufferedReader getReader() throws IOException {
        String enc = req.getCharacterEncoding();
        // Each call builds a new reader over the same stream; ISO-8859-1 is used when no encoding
        // is set.
        return new BufferedReader(new InputStreamReader(getInputStream(), enc == null ? "ISO-8859-1" : enc));
    }

    public String getParameter(String name) {
        String[] v = (String[]) req.getParameters().get(name);
        // Only the first of several values.
        return v == null ? null : v[0];
    }

    public Enumeration getParameterNames() { return Collections.enumeration(req.getParameters().keySet()); }
    public String[] getParameterValues(String name) { return (String[]) req.getParameters().get(name); }
    public Map getParameterMap() { return Collections.unmodifiableMap(req.getParameters()); }
    public String getProtocol() { return req.protocol().toString(); }
    public String getScheme() { return req.scheme().toString(); }
    public String getServerName() { return req.getServerName(); }
    public int getServerPort() { return req.getServerPort(); }
    public String getRemoteAddr() { return req.getRemoteAddr(); }
    public String getRemoteHost() { return req.getRemoteHost(); }
    public boolean isSecure() { return "https".equalsIgnoreCase(getScheme()); }

    public Locale getLocale() {
        return (Locale) getLocales().nextElement();
    }

    public Enumeration getLocales() {
        Vector v = new Vector();
        String al = req.getHeader("Accept-Language");
        if (al != null) {
            String[] parts = al.split(",");
            for (int i = 0; i < parts.length; i++) {
                String tag = parts[i].split(";")[0].trim();
                // Quality values are cut off and the order is kept as sent; "fr-CH, en;q=0.8, *"
                // gives fr-CH then en.
                if (tag.length() > 0 && !tag.equals("*")) v.addElement(Locale.forLanguageTag(tag));
            }
        }
        // Ensures at least one element, which getLocale relies on.
        if (v.isEmpty()) v.addElement(Locale.getDefault());
        return v.elements();
    }

    public RequestDispatcher getRequestDispatcher(String path) {
        if (path == null) return null;
        if (!path.startsWith("/")) {
            String base = req.getServletPath() + (req.getPathInfo() == null ? "" : req.getPathInfo());
            // Resolved against the current servlet path plus path info, cut after its last '/';
            // "/app" + "/x/y.jsp" with "z.jsp" gives "/app/x/z.jsp".
            path = base.substring(0, base.lastIndexOf('/') + 1) + path;
        }
        return req.getContext().getFacade().getRequestDispatcher(path);
    }

    public String getRealPath(String path) { return req.getContext().getFacade().getRealPath(path); }
    public String getAuthType() { return req.getAuthType(); }
    public Cookie[] getCookies() {
        Cookie[] c = req.getCookies();
        // The servlet API wants null, not an empty array, when no cookies were sent.
        return c.length == 0 ? null : c;
    }

    public long getDateHeader(String name) {
        String v = req.getHeader(name);
        if (v == null) return -1;
        try {
            return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(v).getTime();
        } catch (java.text.ParseException e) {
            // A header that does not match the date pattern turns into an IllegalArgumentException
            // carrying its text.
            throw new IllegalArgumentException(v);
        }
    }

    public String getHeader(String name) { return req.getHeader(name); }
    public Enumeration getHeaders(String name) { return req.getMimeHeaders().values(name); }
    public Enumeration getHeaderNames() { return req.getMimeHeaders().names(); }

    public int getIntHeader(String name) {
        String v = req.getHeader(name);
        // An absent header gives -1; a value that is not a number throws NumberFormatException.
        return v == null ? -1 : Integer.parseInt(v.trim());
    }

    public String getMethod() { return req.getMethod(); }
    public String getPathInfo() { return req.getPathInfo(); }

    public String getPathTranslated() {
        // Null without path info; otherwise whatever getRealPath gives for the path info.
        return req.getPathInfo() == null ? null : getRealPath(req.getPathInfo());
    }

    public String getContextPath() {
        Context ctx = req.getContext();
        // Empty string when the request has no context.
        return ctx == null ? "" : ctx.getPath();
    }

    public String getQueryString() { return req.query().toString(); }
    public String getRemoteUser() { return req.getRemoteUser(); }
    public boolean isUserInRole(String role) { return req.getUserRoles().contains(role); }

    public Principal getUserPrincipal() {
        final String user = req.getRemoteUser();
        // Null when there is no remote user; otherwise a Principal named after that user.
        if (user == null) return null;
        return new Principal() {
            public String getName() {
                return user;
            }
        };
    }

    public String getRequestedSessionId() { return req.getLongSessionId(); }
    public String getRequestURI() { return req.getRequestURI(); }

    public StringBuffer getRequestURL() {
        StringBuffer sb = new StringBuffer(getScheme() == null ? "http" : getScheme()).append("://").append(getServerName());
        int port = getServerPort();
        if (!(port == 80 && !isSecure()) && !(port == 443 && isSecure())) sb.append(':').append(port);
        return sb.append(getRequestURI());
    }

    public String getServletPath() { return req.getServletPath(); }

    public HttpSession getSession(boolean create) {
        ServerSession s = req.getSession(create);
        return s == null ? null : s.getFacade();
    }

    public HttpSession getSession() { return getSession(true); }

    public boolean isRequestedSessionIdValid() {
        ServerSession s = req.getSession(false);
        // True only when a session exists (none is created here), an id was requested, and the
        // session's id equals req.getSessionId().
        return s != null && req.getLongSessionId() != null && s.getId().toString().equals(req.getSessionId());
    }

    /**
     * Both source checks are false when no session id came with the request.
     */
    public boolean isRequestedSessionIdFromCookie() { return req.getLongSessionId() != null && req.isSessionIdFromCookie(); }
    public boolean isRequestedSessionIdFromURL() { return req.getLongSessionId() != null && !req.isSessionIdFromCookie(); }
    public boolean isRequestedSessionIdFromUrl() { return isRequestedSessionIdFromURL(); }
}
