/*
 * Answers the servlet API's questions about one web application by forwarding them to the Context
 * it wraps. Resources and real paths resolve through the context's getRealFile, and attributes and
 * init parameters read and write the context's own tables. Log lines go to the context manager,
 * prefixed with the context name. getContext searches every context of the same manager and
 * returns the chosen context's getFacade(). Dispatchers are RequestDispatcherImpl objects, built
 * either from a path or from a named handler.
 */
package com.melnetix.webbase.facade;

import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Handler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;

/**
 * The servlet API view of a context.
 */
public class ServletContextFacade implements ServletContext {
    /**
     * The wrapped context; every method except the fixed version, server-info and empty servlet
     * answers goes through it.
     */
    private final Context ctx;

    public ServletContextFacade(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Picks the context whose path is the longest prefix of uripath on a path-segment boundary, or
     * null when none fits. With contexts "" and "/shop", "/shop/cart" matches both ("" plus "/" is
     * "/") and "/shop" wins by length, while "/shopping" matches only the root context.
     */
    public ServletContext getContext(String uripath) {
        Context best = null;
        for (Enumeration e = ctx.getContextManager().getContexts(); e.hasMoreElements();) {
            Context c = (Context) e.nextElement();
            String cp = c.getPath();
            if ((uripath.equals(cp) || uripath.startsWith(cp + "/")) && (best == null || cp.length() > best.getPath().length())) best = c;
        }
        return best == null ? null : best.getFacade();
    }

    /**
     * Reports Servlet API version 2.3 through this method and the next.
     */
    public int getMajorVersion() { return 2; }
    public int getMinorVersion() { return 3; }
    public String getMimeType(String file) { return ctx.getMimeType(file); }

    /**
     * Lists one level of a directory as context-relative paths, with a trailing "/" marking
     * subdirectories: "/img" holding "a.png" and "icons" gives "/img/a.png" and "/img/icons/".
     * Returns null when the path does not resolve to a directory.
     */
    public Set getResourcePaths(String path) {
        File dir = ctx.getRealFile(path);
        if (dir == null || !dir.isDirectory()) return null;
        String base = path.endsWith("/") ? path : path + "/";
        Set set = new HashSet();
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) set.add(base + files[i].getName() + (files[i].isDirectory() ? "/" : ""));
        return set;
    }

    public URL getResource(String path) throws MalformedURLException {
        // Only paths starting with "/" are accepted; anything else, null included, is reported as
        // malformed, while a well-formed path to a missing file gives null.
        if (path == null || !path.startsWith("/")) throw new MalformedURLException(path);
        File f = ctx.getRealFile(path);
        return f != null && f.exists() ? f.toURI().toURL() : null;
    }

    /**
     * Opens only regular files; a missing path, a directory or a file that cannot be opened all
     * give null, and the caller must close the returned stream.
     */
    public InputStream getResourceAsStream(String path) {
        File f = ctx.getRealFile(path);
        try {
            return f != null && f.isFile() ? new FileInputStream(f) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * A path dispatcher carries the context-relative path and no handler; relative paths yield
     * null.
     */
    public RequestDispatcher getRequestDispatcher(String path) {
        if (path == null || !path.startsWith("/")) return null;
        return new RequestDispatcherImpl(ctx, path, null);
    }

    /**
     * The named counterpart carries no path, only the handler registered under that servlet name,
     * and is null when the context has none.
     */
    public RequestDispatcher getNamedDispatcher(String name) {
        Handler h = ctx.getServlet(name);
        return h == null ? null : new RequestDispatcherImpl(ctx, null, h);
    }

    /**
     * Individual servlets are not exposed: the lookup always answers null and both enumerations
     * are empty.
     */
    public Servlet getServlet(String name) { return null; }
    public Enumeration getServlets() { return Collections.enumeration(new Vector()); }
    public Enumeration getServletNames() { return Collections.enumeration(new Vector()); }
    /**
     * All three log methods end here, so each line reaches the context manager as "name: message".
     * A throwable adds only its toString, e.g. "shop: save failed: java.io.IOException: disk
     * full".
     */
    public void log(String msg) { ctx.getContextManager().log(ctx.getName() + ": " + msg); }
    public void log(Exception exception, String msg) { log(msg, exception); }
    public void log(String message, Throwable throwable) { log(message + ": " + throwable); }

    /**
     * Gives the absolute filesystem path of whatever getRealFile resolves, whether or not the file
     * exists; null when the path does not resolve.
     */
    public String getRealPath(String path) {
        File f = ctx.getRealFile(path);
        return f == null ? null : f.getAbsolutePath();
    }

    public String getServerInfo() { return "MelneTix webbase/1.0"; }
    public String getInitParameter(String name) { return (String) ctx.getInitParameters().get(name); }
    public Enumeration getInitParameterNames() { return ctx.getInitParameters().keys(); }
    public Object getAttribute(String name) { return ctx.getAttributes().get(name); }
    public Enumeration getAttributeNames() { return ctx.getAttributes().keys(); }

    public void setAttribute(String name, Object object) {
        // A null value removes the attribute instead of storing null.
        if (object == null) ctx.getAttributes().remove(name);
        else ctx.getAttributes().put(name, object);
    }

    public void removeAttribute(String name) { ctx.getAttributes().remove(name); }
    /**
     * The display name is the application info's web-app value; null when the context has no
     * application info.
     */
    public String getServletContextName() { return ctx.getAppInfo() == null ? null : ctx.getAppInfo().getWebApp(); }
}
