/*
 * Keeps an ordered list of modules and a list of contexts, and passes each engine, context,
 * servlet, session and request event to the modules that implement the matching hook, in the order
 * the modules were added. getHooks builds each hook's module array on first use and caches it in
 * hookCache, and adding or removing a module clears that cache. A request is paired with its
 * response by initRequest and then run by service: requestMap, handler init, preService, the
 * handler, afterBody and finally postRequest. initContext registers an MBean for each context and
 * shutdownContext unregisters it.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.util.hooks.Hooks;
import com.melnetix.webbase.util.log.Log;
import com.melnetix.webbase.util.marshal.ClusterConf;

import java.lang.management.ManagementFactory;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * The engine: holds the modules (interceptors) and the contexts, runs the modules' hooks and
 * serves each request through them.
 */
public class ContextManager {
    /** Note type of context container notes, for getNoteId. */
    public static final int CONTAINER_NOTE = 1;
    /** Note type of session notes, for getNoteId. */
    public static final int SESSION_NOTE = 4;

    /**
     * Modules in the order they were added; getHooks keeps this order, so it is the order every
     * hook runs in.
     */
    private final Vector interceptors = new Vector();
    private final Vector contexts = new Vector();
    /**
     * Hook name to the array of modules that have that hook; emptied on every add or remove so
     * that no array built from an older list is returned.
     */
    private final Hashtable hookCache = new Hashtable();
    /**
     * Next free note id for each note type, indexed by the type itself, so a type outside 0 to 7
     * makes getNoteId throw ArrayIndexOutOfBoundsException.
     */
    private final int[] noteCount = new int[8];
    /**
     * Keys are "type:name", for example "4:auth" for a session note named auth.
     */
    private final Hashtable noteIds = new Hashtable();
    private String home;
    private String installDir;
    private String workDir;
    private ClassLoader appsClassLoader;
    private Log logger;
    /**
     * Null until isAddToCluster has read the conf once.
     */
    private Boolean addToCluster;

    public String getHome() { return home; }
    public void setHome(String h) { home = h; }
    public String getInstallDir() { return installDir; }
    public void setInstallDir(String d) { installDir = d; }
    public String getWorkDir() { return workDir; }
    public void setWorkDir(String d) { workDir = d; }

    public ClassLoader getAppsClassLoader() {
        // With no loader set, the loader of this class is used.
        return appsClassLoader != null ? appsClassLoader : getClass().getClassLoader();
    }

    public void setAppsClassLoader(ClassLoader cl) { appsClassLoader = cl; }

    /** Whether conf/cluster/cluster.conf puts this server in a cluster; read once. */
    public synchronized boolean isAddToCluster() {
        // Only the first call reads the conf; being synchronized, concurrent first calls still
        // read it once. If readConf returns false, the short-circuit skips isAddToCluster and the
        // cached answer is false.
        if (addToCluster == null) {
            ClusterConf conf = new ClusterConf();
            addToCluster = Boolean.valueOf(conf.readConf() && conf.isAddToCluster());
        }
        return addToCluster.booleanValue();
    }

    public void log(String msg) {
        // The logger is made on the first message.
        if (logger == null) logger = Log.getLog("webbase", this);
        logger.log(msg);
    }

    /** Adds a module; each module (the new one too) hears of it through addInterceptor. */
    public void addInterceptor(BaseInterceptor bi) throws WebbaseException {
        // The module gets its manager before any module, itself included, is told of it.
        bi.setContextManager(this);
        interceptors.addElement(bi);
        // Cleared before the lookup so that the new module is in the addInterceptor list and hears
        // of itself too.
        hookCache.clear();
        BaseInterceptor[] all = getHooks("addInterceptor");
        // The null context argument means the module is added at engine level.
        for (int i = 0; i < all.length; i++) all[i].addInterceptor(this, null, bi);
        // Cleared again after the callbacks, so the next lookup of any hook is rebuilt from the
        // list as it stands then.
        hookCache.clear();
    }

    public void removeInterceptor(BaseInterceptor bi) {
        interceptors.removeElement(bi);
        hookCache.clear();
    }

    public BaseInterceptor[] getInterceptors() {
        // A copy; changing the array leaves the module list as it is.
        return (BaseInterceptor[]) interceptors.toArray(new BaseInterceptor[0]);
    }

    /** A snapshot of the modules that implement a hook. */
    private BaseInterceptor[] getHooks(String hook) {
        // Each module is tested with Hooks.hasHook; the cached array is handed out as is to every
        // caller.
        BaseInterceptor[] hooks = (BaseInterceptor[]) hookCache.get(hook);
        if (hooks == null) {
            Vector v = new Vector();
            for (int i = 0; i < interceptors.size(); i++) {
                if (Hooks.hasHook(interceptors.elementAt(i), hook)) v.addElement(interceptors.elementAt(i));
            }
            hooks = (BaseInterceptor[]) v.toArray(new BaseInterceptor[0]);
            hookCache.put(hook, hooks);
        }
        return hooks;
    }

    /** A free slot for a note of the given type; the same name gives the same slot. */
    public synchronized int getNoteId(int type, String name) {
        // Example: getNoteId(SESSION_NOTE, "auth") on a fresh manager gives 0 and moves
        // noteCount[4] to 1, another name of that type gives 1, and asking for "auth" again gives
        // 0. Each type counts on its own.
        String key = type + ":" + name;
        Integer id = (Integer) noteIds.get(key);
        if (id == null) {
            id = Integer.valueOf(noteCount[type]++);
            noteIds.put(key, id);
        }
        return id.intValue();
    }

    public void init() throws WebbaseException {
        BaseInterceptor[] h = getHooks("engineInit");
        for (int i = 0; i < h.length; i++) h[i].engineInit(this);
    }

    public void start() throws WebbaseException {
        BaseInterceptor[] h = getHooks("engineStart");
        for (int i = 0; i < h.length; i++) h[i].engineStart(this);
    }

    /** Shuts all contexts down. */
    public void stop() throws WebbaseException {
        // Works on a copy, because removeContext takes each context out of the vector during the
        // loop.
        Context[] all = (Context[]) contexts.toArray(new Context[0]);
        for (int i = 0; i < all.length; i++) removeContext(all[i]);
    }

    public void shutdown() throws WebbaseException {
        // Only runs the modules' shutdown hooks; the contexts are shut down by stop.
        BaseInterceptor[] h = getHooks("engineShutdown");
        for (int i = 0; i < h.length; i++) h[i].engineShutdown(this);
    }

    public Context createContext() {
        // Not yet in the context list; addContext puts it there.
        Context ctx = new Context();
        ctx.setContextManager(this);
        return ctx;
    }

    public void addContext(Context ctx) throws WebbaseException {
        ctx.setContextManager(this);
        contexts.addElement(ctx);
    }

    public void removeContext(Context ctx) throws WebbaseException {
        if (ctx == null) return;
        contexts.removeElement(ctx);
        // Only a context in the ready state is shut down; one in any other state is just dropped
        // from the list.
        if (ctx.getState() == Context.STATE_READY) ctx.shutdown();
    }

    public Enumeration getContexts() {
        // Enumerates a copy, so contexts added or removed during the enumeration do not disturb
        // it.
        return ((Vector) contexts.clone()).elements();
    }

    /** Runs the modules' contextInit, then registers the context's MBean. */
    void initContext(Context ctx) throws WebbaseException {
        BaseInterceptor[] h = getHooks("contextInit");
        // A module that throws ends the loop, so later modules and the MBean registration are
        // skipped.
        for (int i = 0; i < h.length; i++) h[i].contextInit(ctx);
        try {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            ObjectName name = getJmxName(ctx);
            // A context whose name is already registered keeps its MBean; a registration failure
            // is only logged and does not fail the context.
            if (!server.isRegistered(name)) server.registerMBean(new JmxContext(ctx), name);
        } catch (Exception e) {
            log("Registering the MBean of " + ctx.getName() + " failed: " + e);
        }
    }

    void shutdownContext(Context ctx) throws WebbaseException {
        try {
            // The MBean goes before the modules' contextShutdown runs.
            ManagementFactory.getPlatformMBeanServer().unregisterMBean(getJmxName(ctx));
        } catch (Exception e) {
            // not registered
        }
        BaseInterceptor[] h = getHooks("contextShutdown");
        for (int i = 0; i < h.length; i++) h[i].contextShutdown(ctx);
    }

    public static ObjectName getJmxName(Context ctx) throws javax.management.MalformedObjectNameException {
        // The context name is quoted, so names with commas, colons or equals signs still make a
        // valid ObjectName.
        return new ObjectName("MelneTix:type=WebContext,name=" + ObjectName.quote(ctx.getName()));
    }

    /** Pairs a request with its response. */
    public void initRequest(Request req, Response res) {
        req.setContextManager(this);
        req.setResponse(res);
        res.setRequest(req);
    }

    /** Maps the request, checks it, calls its servlet or file and ends the response. */
    public void service(Request req, Response res) {
        try {
            // Zero means go on; the first module that returns anything else stops its chain, and
            // that value is later sent as the HTTP status.
            int status = 0;
            BaseInterceptor[] h = getHooks("requestMap");
            for (int i = 0; i < h.length && status == 0; i++) status = h[i].requestMap(req);
            // a servlet is made before preService, whose modules set the request's thread up again
            if (status == 0 && req.getHandler() != null) req.getHandler().init();
            if (status == 0) {
                h = getHooks("preService");
                for (int i = 0; i < h.length && status == 0; i++) status = h[i].preService(req, res);
            }
            if (status == 0) {
                // Mapping passed but no module set a handler: the answer is 404.
                if (req.getHandler() == null) status = HttpServletResponse.SC_NOT_FOUND;
                else req.getHandler().service(req, res);
            }
            // A committed response can no longer take a status, so it is only finished.
            if (status != 0 && !res.isCommitted()) res.sendError(status, null);
            res.finish();
            // afterBody runs only when nothing was thrown; after an exception handleError ends the
            // response and this hook is skipped.
            h = getHooks("afterBody");
            for (int i = 0; i < h.length; i++) h[i].afterBody(req, res);
        } catch (Throwable t) {
            // Throwable, so Errors from a servlet are also turned into an error response.
            handleError(req, res, t);
        } finally {
            // a request that reached no context has nothing for the modules to keep
            BaseInterceptor[] h = req.getContext() == null ? new BaseInterceptor[0] : getHooks("postRequest");
            // Each module runs on its own, and a RuntimeException from one is logged so the others
            // still run.
            for (int i = 0; i < h.length; i++) {
                try {
                    h[i].postRequest(req, res);
                } catch (RuntimeException e) {
                    log("postRequest failed: " + e);
                }
            }
            // what the stores persisted is no longer a change
            if (req.session != null) req.session.modify(false);
        }
    }

    private void handleError(Request req, Response res, Throwable t) {
        Throwable root = t;
        // Nested ServletExceptions are unwrapped for the log and message. Example: a
        // ServletException wrapping another that wraps an IOException leaves root as the
        // IOException.
        while (root instanceof ServletException && ((ServletException) root).getRootCause() != null) {
            root = ((ServletException) root).getRootCause();
        }
        // Chosen from the thrown object, not the root: an UnavailableException thrown as is gives
        // 503, while one wrapped in a ServletException gives 500.
        int status = (t instanceof javax.servlet.UnavailableException) ? HttpServletResponse.SC_SERVICE_UNAVAILABLE : HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
        log("Error serving " + req.getRequestURI() + ": " + root);
        try {
            // The body message is the root's toString.
            if (!res.isCommitted()) res.sendError(status, root.toString());
            res.finish();
        } catch (Exception e) {
            // the client went away
        }
    }

    /** Lets the modules add headers before the response is committed. */
    void beforeBody(Request req, Response res) {
        // Called from outside this class while the response is being written.
        BaseInterceptor[] h = getHooks("beforeBody");
        for (int i = 0; i < h.length; i++) h[i].beforeBody(req, res);
    }

    /** Asks the session modules in turn; the first that answers wins. */
    public ServerSession findSession(Request req, String sessionId, boolean create) {
        // The create flag is passed to each module; null when no module returns a session.
        BaseInterceptor[] h = getHooks("findSession");
        for (int i = 0; i < h.length; i++) {
            ServerSession s = h[i].findSession(req, sessionId, create);
            if (s != null) return s;
        }
        return null;
    }

    /** Tells the session modules of a state change, then sets it. */
    public void setSessionState(Request req, ServerSession s, int state) {
        BaseInterceptor[] h = getHooks("sessionState");
        // Each module gets the state the one before it returned. Example: asked for 2, a first
        // module returning 3 hands 3 to the second, and the last value returned is the one set.
        for (int i = 0; i < h.length; i++) state = h[i].sessionState(req, s, state);
        ServerSessionUtils.setState(s, state);
    }

    void preServletInit(Context ctx, Handler handler) throws WebbaseException {
        BaseInterceptor[] h = getHooks("preServletInit");
        // A module that throws stops this loop and, since Handler.init calls this first, the
        // servlet is not made.
        for (int i = 0; i < h.length; i++) h[i].preServletInit(ctx, handler);
    }

    void postServletInit(Context ctx, Handler handler) throws WebbaseException {
        BaseInterceptor[] h = getHooks("postServletInit");
        for (int i = 0; i < h.length; i++) h[i].postServletInit(ctx, handler);
    }

    void preServletDestroy(Context ctx, Handler handler) throws WebbaseException {
        BaseInterceptor[] h = getHooks("preServletDestroy");
        for (int i = 0; i < h.length; i++) h[i].preServletDestroy(ctx, handler);
    }

    void postServletDestroy(Context ctx, Handler handler) throws WebbaseException {
        BaseInterceptor[] h = getHooks("postServletDestroy");
        // Runs after the servlet field is cleared, even when destroy threw.
        for (int i = 0; i < h.length; i++) h[i].postServletDestroy(ctx, handler);
    }
}
