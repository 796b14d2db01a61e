/*
 * Wraps one servlet of a context and serves as its ServletConfig: init parameters come from a
 * table, and the ServletContext is the context's facade. The servlet instance is made by init,
 * called by ContextManager.service before preService or by service itself, and destroy clears it,
 * so a later init makes a new instance. init and service both switch the thread's context class
 * loader to the context's loader and restore the old one in a finally block.
 */
package com.melnetix.webbase.core;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.UnavailableException;

/**
 * The target a request is mapped to: a servlet of the web application with its configuration,
 * made and initialised on first use and destroyed with the context.
 */
public class Handler implements ServletConfig {
    protected Context context;
    protected String name;
    protected String servletClassName;
    protected Hashtable initParams = new Hashtable();
    protected int loadOnStartup = -1;
    protected Servlet servlet;

    public Handler() {
    }

    public Handler(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    public Context getContext() { return context; }
    public void setContext(Context ctx) { context = ctx; }
    public String getName() { return name; }
    public String getServletClassName() { return servletClassName; }
    public void setServletClassName(String cls) { servletClassName = cls; }
    public void addInitParam(String name, String value) { initParams.put(name, value); }
    public int getLoadOnStartup() { return loadOnStartup; }
    public void setLoadOnStartup(int n) { loadOnStartup = n; }
    public Servlet getServlet() { return servlet; }

    public String getServletName() {
        return name;
    }

    public ServletContext getServletContext() {
        return context.getFacade();
    }

    public String getInitParameter(String pname) {
        return (String) initParams.get(pname);
    }

    public Enumeration getInitParameterNames() {
        return initParams.keys();
    }

    /** Loads the servlet class with the context's loader and calls init, between the modules' hooks. */
    public synchronized void init() throws Exception {
        // Already made: nothing to do. Being synchronized, two first requests together still make
        // one instance.
        if (servlet != null) return;
        // Thrown without wrapping, so ContextManager.handleError answers 503.
        if (servletClassName == null) throw new UnavailableException("No class for servlet " + name);
        ContextManager cm = context.getContextManager();
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        // The servlet class, and whatever its init loads through the thread, resolve in the web
        // application.
        t.setContextClassLoader(context.getClassLoader());
        try {
            cm.preServletInit(context, this);
            Servlet s = (Servlet) context.getClassLoader().loadClass(servletClassName).getDeclaredConstructor().newInstance();
            s.init(this);
            // Set only after init returns, so a failed init leaves the field null and the next
            // request tries again.
            servlet = s;
        } finally {
            // In finally, so the modules hear the end of an init that failed too.
            cm.postServletInit(context, this);
            t.setContextClassLoader(old);
        }
    }

    public void service(Request req, Response res) throws Exception {
        // An unsynchronized check; init checks again under the lock.
        if (servlet == null) init();
        Thread t = Thread.currentThread();
        ClassLoader old = t.getContextClassLoader();
        t.setContextClassLoader(context.getClassLoader());
        try {
            // The servlet sees only the facades, not the engine objects.
            servlet.service(req.getFacade(), res.getFacade());
        } finally {
            t.setContextClassLoader(old);
        }
    }

    public synchronized void destroy() throws WebbaseException {
        if (servlet == null) return;
        ContextManager cm = context.getContextManager();
        cm.preServletDestroy(context, this);
        try {
            servlet.destroy();
        } finally {
            // Cleared even when destroy throws, so the instance is never served again.
            servlet = null;
            cm.postServletDestroy(context, this);
        }
    }
}
