/*
 * Runs another handler of one context for the current request, found either by name or by mapping
 * a context-relative path with SimpleMapper. Forward clears the uncommitted body and rewrites the
 * request URI and query for good. Include marks the response as included, so the target cannot
 * change status or headers, and afterwards puts back the handler, paths and include attributes,
 * even when the target throws. Both reach the engine objects by unwrapping servlet wrappers down
 * to this package's facades.
 */
package com.melnetix.webbase.facade;

import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.Response;
import com.melnetix.webbase.modules.mapper.SimpleMapper;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletRequestWrapper;
import javax.servlet.ServletResponse;
import javax.servlet.ServletResponseWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * Forwards a request to, or includes, another servlet or file of the same context.
 */
public class RequestDispatcherImpl implements RequestDispatcher {
    private final Context ctx;
    private final String path;
    private final String query;
    private final Handler named;

    /** For a context-relative path (with an optional query), or for a servlet by name. */
    public RequestDispatcherImpl(Context ctx, String path, Handler named) {
        this.ctx = ctx;
        this.named = named;
        int q = path == null ? -1 : path.indexOf('?');
        this.path = q < 0 ? path : path.substring(0, q);
        // Example: "/a/b.jsp?x=1" gives path "/a/b.jsp" and query "x=1"; a named dispatcher has a
        // null path.
        this.query = q < 0 ? null : path.substring(q + 1);
    }

    private static Request unwrap(ServletRequest r) {
        while (r instanceof ServletRequestWrapper) r = ((ServletRequestWrapper) r).getRequest();
        // Requests that are not, under their wrappers, this engine's facades fail with
        // ClassCastException.
        return ((HttpServletRequestFacade) r).getRealRequest();
    }

    private static Response unwrap(ServletResponse r) {
        while (r instanceof ServletResponseWrapper) r = ((ServletResponseWrapper) r).getResponse();
        return ((HttpServletResponseFacade) r).getRealResponse();
    }

    public void forward(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        Request req = unwrap(request);
        Response res = unwrap(response);
        // Goes through the facade so the writer is flushed before the buffer is cleared; throws
        // IllegalStateException if the response is already committed.
        res.getFacade().resetBuffer();
        if (named != null) {
            invoke(named, req, res);
            return;
        }
        String oldQuery = req.query().toString();
        req.setRequestURI(ctx.getPath() + path);
        if (query != null) {
            // The new parameters come first: query "x=1" with old "y=2" gives "x=1&y=2".
            req.query().setString(oldQuery == null ? query : query + "&" + oldQuery);
            req.setParametersUnread();
        }
        SimpleMapper.map(ctx, req, path);
        if (req.getHandler() == null) {
            // No mapping means a 404 with the engine's error page.
            res.sendError(HttpServletResponse.SC_NOT_FOUND, null);
            return;
        }
        invoke(req.getHandler(), req, res);
    }

    public void include(ServletRequest request, ServletResponse response) throws ServletException, IOException {
        Request req = unwrap(request);
        Response res = unwrap(response);
        Handler oldHandler = req.getHandler();
        String oldServletPath = req.getServletPath();
        String oldPathInfo = req.getPathInfo();
        Object oldIncUri = req.getAttribute("javax.servlet.include.request_uri");
        Object oldIncCtx = req.getAttribute("javax.servlet.include.context_path");
        Object oldIncQuery = req.getAttribute("javax.servlet.include.query_string");
        Object oldIncServlet = req.getAttribute("javax.servlet.include.servlet_path");
        Object oldIncPathInfo = req.getAttribute("javax.servlet.include.path_info");
        Handler h = named;
        if (h == null) {
            req.setAttribute("javax.servlet.include.request_uri", ctx.getPath() + path);
            req.setAttribute("javax.servlet.include.context_path", ctx.getPath());
            if (query != null) req.setAttribute("javax.servlet.include.query_string", query);
            SimpleMapper.map(ctx, req, path);
            req.setAttribute("javax.servlet.include.servlet_path", req.getServletPath());
            if (req.getPathInfo() != null) req.setAttribute("javax.servlet.include.path_info", req.getPathInfo());
            h = req.getHandler();
        }
        // Adds a level, so a nested include keeps headers blocked until the outermost one ends.
        res.setIncluded(true);
        try {
            // When mapping finds no handler, nothing is invoked and the include writes nothing.
            if (h != null) invoke(h, req, res);
        } finally {
            res.setIncluded(false);
            req.setHandler(oldHandler);
            req.setServletPath(oldServletPath);
            req.setPathInfo(oldPathInfo);
            restoreAttribute(req, "javax.servlet.include.request_uri", oldIncUri);
            restoreAttribute(req, "javax.servlet.include.context_path", oldIncCtx);
            restoreAttribute(req, "javax.servlet.include.query_string", oldIncQuery);
            restoreAttribute(req, "javax.servlet.include.servlet_path", oldIncServlet);
            restoreAttribute(req, "javax.servlet.include.path_info", oldIncPathInfo);
        }
    }

    private static void restoreAttribute(Request req, String name, Object value) {
        // A null saved value means the attribute was absent before, so it is removed rather than
        // set to null.
        if (value == null) req.removeAttribute(name);
        else req.setAttribute(name, value);
    }

    private static void invoke(Handler h, Request req, Response res) throws ServletException, IOException {
        try {
            // Servlet, I/O and runtime exceptions pass through unchanged; any other checked
            // exception is wrapped in ServletException.
            h.service(req, res);
        } catch (ServletException | IOException | RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new ServletException(e);
        }
    }
}
