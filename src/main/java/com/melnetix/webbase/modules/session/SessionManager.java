package com.melnetix.webbase.modules.session;

import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.ServerSession;

/**
 * The sessions of one context kept in memory.
 */
public interface SessionManager {
    /** The live session with this id, marked accessed; null if there is none or it expired. */
    ServerSession findSession(String id);

    /** A new session with a new id. */
    ServerSession getNewSession(Request req, Context ctx);

    /** A new session with the given id, for a session restored from a store. */
    ServerSession getNewSession(Context ctx, String id);

    void removeSession(ServerSession session);
}
