/*
 * Runs as the request-mapping step. It checks and strips the URI, chooses the context, records the
 * session id and applies welcome files, then lets map() pick the handler and split the path into
 * servlet path and path info. A non-zero return is an HTTP status: 400 for bad URIs, 404 when no
 * context fits, 503 when the chosen context is not ready. decode() refuses broken percent escapes
 * and paths that climb with "..", before any context or file lookup.
 */
package com.melnetix.webbase.modules.mapper;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;
import com.melnetix.webbase.core.Request;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Finds the context of a request by the longest path, its session id, and the servlet or file it
 * names by the servlet mapping rules (exact, longest path prefix, extension, default).
 */
public class SimpleMapper extends BaseInterceptor {

    public int requestMap(Request req) {
        String uri = req.getRequestURI();
        if (uri == null || !uri.startsWith("/")) return HttpServletResponse.SC_BAD_REQUEST;
        // A ";jsessionid=" parameter is cut out before decoding, and everything after its 12
        // characters becomes the id: "/a/b;jsessionid=XY(r1)" gives the id "XY(r1)" and the URI
        // "/a/b".
        int semi = uri.indexOf(";jsessionid=");
        if (semi >= 0) {
            setSessionId(req, uri.substring(semi + 12), false);
            uri = uri.substring(0, semi);
            req.setRequestURI(uri);
        }
        String path = decode(uri);
        if (path == null) return HttpServletResponse.SC_BAD_REQUEST;
        Context ctx = null;
        // The longest context path wins on a segment boundary; when the request carries a servlet
        // id, only contexts with that same id are eligible.
        for (Enumeration e = cm.getContexts(); e.hasMoreElements();) {
            Context c = (Context) e.nextElement();
            String cp = c.getPath();
            if (req.getServletID() != null && !req.getServletID().equals(c.getServletID())) continue;
            if ((path.equals(cp) || path.startsWith(cp + "/")) && (ctx == null || cp.length() > ctx.getPath().length())) ctx = c;
        }
        if (ctx == null) return HttpServletResponse.SC_NOT_FOUND;
        if (ctx.getState() != Context.STATE_READY) return HttpServletResponse.SC_SERVICE_UNAVAILABLE;
        req.setContext(ctx);
        // A JSESSIONID cookie replaces any URL id, and with several such cookies the last one
        // wins.
        Cookie[] cookies = req.getCookies();
        for (int i = 0; i < cookies.length; i++) {
            if ("JSESSIONID".equals(cookies[i].getName())) setSessionId(req, cookies[i].getValue(), true);
        }
        // The path inside the context; the context root itself maps to "/".
        String rel = path.substring(ctx.getPath().length());
        if (rel.length() == 0) rel = "/";
        // For a directory path the welcome files are tried in configured order, and the first
        // existing regular file is appended: "/docs/" becomes "/docs/index.html".
        if (rel.endsWith("/")) {
            for (Iterator it = ctx.getWelcomeFiles().iterator(); it.hasNext();) {
                String wf = (String) it.next();
                File f = ctx.getRealFile(rel + wf);
                if (f != null && f.isFile()) {
                    rel = rel + wf;
                    break;
                }
            }
        }
        map(ctx, req, rel);
        return 0;
    }

    /** The id as sent is the long id; the part before "(route)" is the session id. */
    private static void setSessionId(Request req, String id, boolean fromCookie) {
        // "XY(r1)" keeps "XY(r1)" as the long id and "XY" as the session id.
        req.setLongSessionId(id);
        int p = id.indexOf('(');
        req.setSessionId(p < 0 ? id : id.substring(0, p));
        req.setSessionIdFromCookie(fromCookie);
    }

    /** Sets the handler, servlet path and path info for a path inside the context. */
    public static void map(Context ctx, Request req, String rel) {
        Map mappings = ctx.getServletMappings();
        String servlet = (String) mappings.get(rel);
        String servletPath = rel;
        String pathInfo = null;
        if (servlet == null || rel.endsWith("/*")) {
            servlet = null;
            String best = null;
            for (Iterator it = mappings.keySet().iterator(); it.hasNext();) {
                String p = (String) it.next();
                if (!p.endsWith("/*")) continue;
                String prefix = p.substring(0, p.length() - 2);
                if ((rel.equals(prefix) || rel.startsWith(prefix + "/")) && (best == null || prefix.length() > best.length())) best = prefix;
            }
            if (best != null) {
                servlet = (String) mappings.get(best + "/*");
                servletPath = best;
                pathInfo = rel.length() > best.length() ? rel.substring(best.length()) : null;
            }
        }
        if (servlet == null) {
            // The dot must lie in the last segment: "/x.y/z" has no extension, while "/x/y.jsp"
            // looks up "*.jsp". Exact, extension and default matches keep the whole path as
            // servlet path, with no path info.
            int slash = rel.lastIndexOf('/');
            int dot = rel.lastIndexOf('.');
            if (dot > slash) servlet = (String) mappings.get("*" + rel.substring(dot));
        }
        if (servlet == null) servlet = (String) mappings.get("/");
        Handler h = servlet == null ? null : ctx.getServlet(servlet);
        if (h == null) h = ctx.getDefaultHandler();
        req.setHandler(h);
        req.setServletPath(servletPath);
        req.setPathInfo(pathInfo);
    }

    /** Decodes %xx escapes (UTF-8); null for a malformed path or one that leaves its root. */
    static String decode(String uri) {
        // Fast path: with no escapes and no "..", the URI is returned unchanged.
        if (uri.indexOf('%') < 0 && uri.indexOf("..") < 0) return uri;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        for (int i = 0; i < uri.length(); i++) {
            char c = uri.charAt(i);
            if (c == '%') {
                // A "%" needs two following characters, so "/a%2" gives null, and so does a
                // non-hex pair such as "%zz".
                if (i + 2 >= uri.length()) return null;
                try {
                    bos.write(Integer.parseInt(uri.substring(i + 1, i + 3), 16));
                } catch (NumberFormatException e) {
                    return null;
                }
                i += 2;
            } else {
                bos.write(c);
            }
        }
        String path = new String(bos.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        // The checks run after the bytes are read as UTF-8, so "/a/%2e%2e/b" decodes to "/a/../b"
        // and is refused.
        if (path.indexOf("/../") >= 0 || path.endsWith("/..") || path.indexOf('\\') >= 0) return null;
        return path;
    }
}
