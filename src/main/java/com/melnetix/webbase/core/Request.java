/*
 * Holds the state of one request inside the engine: filled by the front end (method, URI, headers,
 * body stream), by mapping modules (context, handler, servlet path) and by session modules, then
 * reused through recycle. Cookies and parameters are parsed from the headers and body on first
 * access and kept until recycle, or setParametersUnread for parameters. getSession asks
 * ContextManager.findSession and, for a new session whose id differs from the one the client sent,
 * records the new id and has the response add the session cookie.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.facade.HttpServletRequestFacade;
import com.melnetix.webbase.util.buf.MessageBytes;
import com.melnetix.webbase.util.http.MimeHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * A request inside the engine: what the front end read, what the mapper found and the session.
 */
public class Request {
    protected ContextManager contextM;
    protected Response response;
    protected Context context;
    protected Handler handler;
    protected String servletID;
    protected String method;
    protected String requestURI;
    protected final MessageBytes queryMB = new MessageBytes();
    protected final MessageBytes protoMB = new MessageBytes();
    protected final MessageBytes schemeMB = new MessageBytes();
    protected final MimeHeaders headers = new MimeHeaders();
    protected Hashtable attributes = new Hashtable();
    protected LinkedHashMap parameters;
    protected Cookie[] cookies;
    protected InputStream in;
    protected String remoteAddr = "127.0.0.1";
    protected String remoteHost = "localhost";
    protected String serverName = "localhost";
    protected int serverPort = 80;
    protected String servletPath = "";
    protected String pathInfo;
    protected ServerSession session;
    protected String sessionId;
    protected String longSessionId;
    protected boolean sessionIdFromCookie;
    protected boolean useDirector;
    protected int state;
    protected String remoteUser;
    protected String authType;
    protected Set userRoles = Collections.EMPTY_SET;
    protected String charEncoding;
    protected HttpServletRequestFacade facade;

    /** Clears what one request left, so that the object can serve the next. */
    public void recycle() {
        // contextM, response, remoteAddr, remoteHost, serverName and serverPort are not reset, so
        // what one request set stays for the next unless the front end sets it again.
        context = null;
        handler = null;
        servletID = null;
        method = null;
        requestURI = null;
        queryMB.recycle();
        protoMB.recycle();
        schemeMB.recycle();
        headers.recycle();
        attributes = new Hashtable();
        parameters = null;
        cookies = null;
        in = null;
        servletPath = "";
        pathInfo = null;
        session = null;
        sessionId = null;
        longSessionId = null;
        sessionIdFromCookie = false;
        useDirector = false;
        state = 0;
        remoteUser = null;
        authType = null;
        userRoles = Collections.EMPTY_SET;
        charEncoding = null;
        // The facade is kept and recycled with the request.
        if (facade != null) facade.recycle();
    }

    public ContextManager getContextManager() { return contextM; }
    public void setContextManager(ContextManager cm) { contextM = cm; }
    public Response getResponse() { return response; }
    public void setResponse(Response r) { response = r; }
    public Context getContext() { return context; }
    public void setContext(Context c) { context = c; }
    public Handler getHandler() { return handler; }
    public void setHandler(Handler h) { handler = h; }
    public String getServletID() { return servletID; }
    public void setServletID(String id) { servletID = id; }
    public String getMethod() { return method; }
    public void setMethod(String m) { method = m; }
    public String getRequestURI() { return requestURI; }
    public void setRequestURI(String uri) { requestURI = uri; }
    public MessageBytes query() { return queryMB; }
    public MessageBytes protocol() { return protoMB; }
    public MessageBytes scheme() { return schemeMB; }
    public MimeHeaders getMimeHeaders() { return headers; }
    public String getHeader(String name) { return headers.getHeader(name); }
    public Object getAttribute(String name) { return attributes.get(name); }
    public void setAttribute(String name, Object value) { attributes.put(name, value); }
    public void removeAttribute(String name) { attributes.remove(name); }
    public Enumeration getAttributeNames() { return attributes.keys(); }
    public InputStream getInputStream() { return in; }
    public void setInputStream(InputStream in) { this.in = in; }
    public String getRemoteAddr() { return remoteAddr; }
    public void setRemoteAddr(String a) { remoteAddr = a; }
    public String getRemoteHost() { return remoteHost; }
    public void setRemoteHost(String h) { remoteHost = h; }
    public String getServerName() { return serverName; }
    public void setServerName(String s) { serverName = s; }
    public int getServerPort() { return serverPort; }
    public void setServerPort(int p) { serverPort = p; }
    public String getServletPath() { return servletPath; }
    public void setServletPath(String s) { servletPath = s; }
    public String getPathInfo() { return pathInfo; }
    public void setPathInfo(String s) { pathInfo = s; }
    public String getSessionId() { return sessionId; }
    public void setSessionId(String id) { sessionId = id; }
    public String getLongSessionId() { return longSessionId; }
    public void setLongSessionId(String id) { longSessionId = id; }
    public boolean isSessionIdFromCookie() { return sessionIdFromCookie; }
    public void setSessionIdFromCookie(boolean b) { sessionIdFromCookie = b; }
    public boolean isUseDirector() { return useDirector; }
    public void setUseDirector(boolean b) { useDirector = b; }
    public int getState() { return state; }
    public void setState(int s) { state = s; }
    public String getRemoteUser() { return remoteUser; }
    public void setRemoteUser(String u) { remoteUser = u; }
    public String getAuthType() { return authType; }
    public void setAuthType(String t) { authType = t; }
    public Set getUserRoles() { return userRoles; }
    public void setUserRoles(Set roles) { userRoles = roles; }
    public String getCharacterEncoding() { return charEncoding; }
    public void setCharacterEncoding(String enc) { charEncoding = enc; }

    public String getContentType() {
        return headers.getHeader("Content-Type");
    }

    public int getContentLength() {
        String cl = headers.getHeader("Content-Length");
        // -1 for a missing or non-numeric header; " 42 " gives 42 after the trim.
        if (cl == null) return -1;
        try {
            return Integer.parseInt(cl.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The session of this request, found or (when create is set) made by the session modules. */
    public ServerSession getSession(boolean create) {
        // A cached session is kept while its state is below expired; otherwise it is dropped and
        // looked up again.
        if (session != null && session.getState() < ServerSession.STATE_EXPIRED) return session;
        session = null;
        // Without a mapped context no session module is asked.
        if (context == null) return null;
        ServerSession s = contextM.findSession(this, sessionId, create);
        if (s == null) return null;
        session = s;
        // Example: the client sent "abc", which has expired, and with create set a module returns
        // a new session "xyz": sessionId becomes "xyz" and a cookie is added. With no id sent,
        // equals(null) is false, so a new session always adds the cookie.
        if (s.getState() == ServerSession.STATE_NEW && !s.getId().toString().equals(sessionId)) {
            sessionId = s.getId().toString();
            response.addSessionCookie(this, s);
        }
        return s;
    }

    public Cookie[] getCookies() {
        if (cookies == null) {
            Vector v = new Vector();
            // Every Cookie header is split on ';' and ','. Tokens with no name before '=' (no '='
            // at all, or '=' first) and "$" attributes such as $Path are skipped. Example: a=1;
            // $Path=/; b="x y" gives a=1 and b=x y.
            for (Enumeration e = headers.values("Cookie"); e.hasMoreElements();) {
                StringTokenizer st = new StringTokenizer((String) e.nextElement(), ";,");
                while (st.hasMoreTokens()) {
                    String tok = st.nextToken().trim();
                    int eq = tok.indexOf('=');
                    if (eq <= 0 || tok.startsWith("$")) continue;
                    String val = tok.substring(eq + 1).trim();
                    // Quotes are stripped only when both ends have one and the value is longer
                    // than one character, so a lone quote stays.
                    if (val.length() > 1 && val.startsWith("\"") && val.endsWith("\"")) val = val.substring(1, val.length() - 1);
                    v.addElement(new Cookie(tok.substring(0, eq).trim(), val));
                }
            }
            // With no Cookie header this is an empty array, cached like any other result.
            cookies = (Cookie[]) v.toArray(new Cookie[v.size()]);
        }
        return cookies;
    }

    /** Parameters from the query string and, for a form POST, from the body. */
    public LinkedHashMap getParameters() {
        if (parameters == null) {
            parameters = new LinkedHashMap();
            // The encoding is taken at the first call; setting it later has no effect until
            // setParametersUnread.
            String enc = charEncoding == null ? "ISO-8859-1" : charEncoding;
            // The query string is read before the body, so for a name in both, the query values
            // come first in the array.
            addParameters(queryMB.toString(), enc);
            String ct = getContentType();
            if ("POST".equals(method) && ct != null && ct.startsWith("application/x-www-form-urlencoded") && in != null) {
                try {
                    int len = getContentLength();
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] buf = new byte[1024];
                    int n;
                    // With a length, reads at most that many bytes (2500 reads as 1024, 1024,
                    // 452); with none, reads until read returns 0 or -1. A stream that ends early
                    // stops the loop with what was read.
                    while ((len < 0 || bos.size() < len) && (n = in.read(buf, 0, len < 0 ? buf.length : Math.min(buf.length, len - bos.size()))) > 0) {
                        bos.write(buf, 0, n);
                    }
                    // ISO-8859-1 maps each byte to one char, so the percent escapes reach
                    // URLDecoder unchanged and are decoded there with enc.
                    addParameters(bos.toString("ISO-8859-1"), enc);
                } catch (IOException e) {
                    // a body that cannot be read adds no parameters
                }
            }
        }
        return parameters;
    }

    /** Makes the parameters be read again, after the query string changed. */
    public void setParametersUnread() {
        parameters = null;
    }

    private void addParameters(String data, String enc) {
        if (data == null) return;
        StringTokenizer st = new StringTokenizer(data, "&");
        while (st.hasMoreTokens()) {
            String pair = st.nextToken();
            int eq = pair.indexOf('=');
            try {
                // A pair without '=' is a name with value "". Example: "a=1&a=2&b" gives a=[1,2]
                // and b=[""]; URLDecoder also turns '+' into a space.
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), enc);
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), enc);
                String[] old = (String[]) parameters.get(name);
                // Each new value copies the array one longer, keeping the values in arrival order.
                String[] values = new String[old == null ? 1 : old.length + 1];
                if (old != null) System.arraycopy(old, 0, values, 0, old.length);
                values[values.length - 1] = value;
                parameters.put(name, values);
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // a malformed pair is skipped
            }
        }
    }

    public HttpServletRequestFacade getFacade() {
        // Made on the first call and reused for every later request on this object.
        if (facade == null) facade = new HttpServletRequestFacade(this);
        return facade;
    }
}
