/*
 * Base for engine modules: a subclass overrides the hooks it needs. Request hooks return 0 so
 * processing goes on, findSession returns null, and sessionState hands back the state it was
 * given. Logging goes through a "webbase" Log made on first use for this instance. The
 * ContextManager from setContextManager and the debug level are kept for subclasses to read.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.util.log.Log;

/**
 * A module of the engine: each hook is called by the ContextManager and does nothing here.
 */
public class BaseInterceptor {
    /**
     * Null until setContextManager is called.
     */
    protected ContextManager cm;
    protected int debug = 0;
    private Log logger;

    public void setContextManager(ContextManager cm) {
        this.cm = cm;
    }

    public void setDebug(int d) {
        debug = d;
    }

    /**
     * Created on first log call and reused afterwards.
     */
    private Log getLogger() {
        if (logger == null) logger = Log.getLog("webbase", this);
        return logger;
    }

    public void log(String msg) {
        getLogger().log(msg);
    }

    public void log(String msg, int level) {
        getLogger().log(msg, level);
    }

    public void log(String msg, Throwable t) {
        getLogger().log(msg, t);
    }

    public void log(String msg, Throwable t, int level) {
        getLogger().log(msg, t, level);
    }

    public void engineInit(ContextManager cm) throws WebbaseException {
    }

    public void engineStart(ContextManager cm) throws WebbaseException {
    }

    public void engineShutdown(ContextManager cm) throws WebbaseException {
    }

    public void addInterceptor(ContextManager cm, Context ctx, BaseInterceptor bi) throws WebbaseException {
    }

    public void contextInit(Context ctx) throws WebbaseException {
    }

    public void contextShutdown(Context ctx) throws WebbaseException {
    }

    /** Returns 0 to go on, or an HTTP status to end the request with. */
    public int requestMap(Request request) {
        return 0;
    }

    public int preService(Request request, Response response) {
        return 0;
    }

    public int beforeBody(Request request, Response response) {
        return 0;
    }

    public int afterBody(Request request, Response response) {
        return 0;
    }

    public int postRequest(Request request, Response response) {
        return 0;
    }

    /**
     * Null means this module neither found nor made a session.
     */
    public ServerSession findSession(Request request, String sessionId, boolean create) {
        return null;
    }

    /**
     * Returns the state as given, leaving it unchanged.
     */
    public int sessionState(Request request, ServerSession session, int state) {
        return state;
    }

    public void preServletInit(Context ctx, Handler handler) throws WebbaseException {
    }

    public void postServletInit(Context ctx, Handler handler) throws WebbaseException {
    }

    public void preServletDestroy(Context ctx, Handler handler) throws WebbaseException {
    }

    public void postServletDestroy(Context ctx, Handler handler) throws WebbaseException {
    }
}
