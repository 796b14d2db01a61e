/*
 * Keeps sessions in memory with one SimpleSessionManager per context. Each manager is stored as a
 * container note, whose id engineInit obtains, and is also kept in a vector that a daemon timer
 * walks every second. findSession looks an id up in the request context's manager and creates a
 * session on demand. Expiry can come from a lookup, the timer or a STATE_EXPIRED state change, and
 * it takes the session out of that manager's table. contextInit relies on the note id that
 * engineInit set.
 */
package com.melnetix.webbase.modules.session.distribute;

import com.melnetix.earutil.SessionParameter;
import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.Request;
import com.melnetix.webbase.core.ServerSession;
import com.melnetix.webbase.core.ServerSessionUtils;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.session.SessionManager;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The memory session store: one SimpleSessionManager per context, kept as a container note, and a
 * timer that expires idle sessions.
 */
public class SimpleDistributedSessionStore extends BaseInterceptor {
    /**
     * The field is static, so the note id from the latest engineInit is shared by every instance
     * and is read through getManagerNote.
     */
    private static int managerNote = 0;
    private static final SecureRandom random = new SecureRandom();
    private final Vector managers = new Vector();
    private Timer expirer;

    public static int getManagerNote() {
        return managerNote;
    }

    public void engineInit(ContextManager cm) throws WebbaseException {
        managerNote = cm.getNoteId(ContextManager.CONTAINER_NOTE, "session.manager");
        expirer = new Timer("webbase-session-expirer", true);
        expirer.schedule(new TimerTask() {
            public void run() {
                // Copies the vector to an array so that contexts added or shut down during a pass
                // don't disturb the loop. Each manager decides for itself whether its check
                // interval has passed.
                SimpleSessionManager[] all = (SimpleSessionManager[]) managers.toArray(new SimpleSessionManager[0]);
                for (int i = 0; i < all.length; i++) all[i].checkExpired(false);
            }
        }, 1000, 1000);
    }

    public void engineShutdown(ContextManager cm) throws WebbaseException {
        if (expirer != null) expirer.cancel();
    }

    public void contextInit(Context ctx) throws WebbaseException {
        SimpleSessionManager m = new SimpleSessionManager(ctx);
        ctx.getContainer().setNote(managerNote, m);
        managers.addElement(m);
    }

    /** Drops the context's sessions from memory; a database store keeps its rows. */
    public void contextShutdown(Context ctx) throws WebbaseException {
        SimpleSessionManager m = (SimpleSessionManager) ctx.getContainer().getNote(managerNote);
        if (m == null) return;
        managers.removeElement(m);
        // The manager leaves the vector before its sessions are expired, so the timer no longer
        // walks it.
        m.checkExpired(true);
        ctx.getContainer().setNote(managerNote, null);
    }

    public ServerSession findSession(Request req, String sessionId, boolean create) {
        Context ctx = req.getContext();
        if (ctx == null) return null;
        SimpleSessionManager m = (SimpleSessionManager) ctx.getContainer().getNote(managerNote);
        if (m == null) return null;
        if (sessionId != null) {
            ServerSession s = m.findSession(sessionId);
            if (s != null) return s;
        }
        // An unknown or expired id falls through to creation when create is true, so the caller
        // gets a session with a new id, not the requested one.
        return create ? m.getNewSession(req, ctx) : null;
    }

    public int sessionState(Request req, ServerSession s, int state) {
        // Only an expiry removes the session from its context's table; any other state passes
        // through and is returned as given.
        if (state == ServerSession.STATE_EXPIRED) {
            SimpleSessionManager m = (SimpleSessionManager) s.getContext().getContainer().getNote(managerNote);
            if (m != null) m.removeSession(s);
        }
        return state;
    }

    /** The sessions of one context. */
    public static class SimpleSessionManager implements SessionManager {
        private final Context ctx;
        private final Hashtable sessions = new Hashtable();
        private long lastCheck = System.currentTimeMillis();

        public SimpleSessionManager(Context ctx) {
            this.ctx = ctx;
        }

        public int getSessionCount() {
            return sessions.size();
        }

        public ServerSession findSession(String id) {
            ServerSession s = (ServerSession) sessions.get(id);
            if (s == null) return null;
            long now = System.currentTimeMillis();
            if (s.getTimeStamp().isExpired(now)) {
                expire(s);
                return null;
            }
            // A live session is touched with the same now used for the expiry test and stops being
            // new; its state moves from NEW to ACCESSED only the first time.
            s.getTimeStamp().touch(now);
            s.getTimeStamp().setNew(false);
            if (s.getState() == ServerSession.STATE_NEW) ServerSessionUtils.setState(s, ServerSession.STATE_ACCESSED);
            return s;
        }

        public ServerSession getNewSession(Request req, Context c) {
            // 18 characters: the id the clustered session cookie carries in front of its route
            byte[] b = new byte[13];
            random.nextBytes(b);
            return getNewSession(c, Base64.getUrlEncoder().withoutPadding().encodeToString(b));
        }

        public ServerSession getNewSession(Context c, String id) {
            ServerSession s = new ServerSession(c, id);
            SessionParameter sp = c.getAppInfo().getSessionParameter();
            int minutes = sp == null ? c.getSessionTimeOut() : sp.getSessionTimeout();
            // The application's session parameter wins over the context timeout. Minutes become
            // milliseconds, so 30 gives 1,800,000; zero or a negative value gives -1, which
            // isExpired treats as never expiring.
            s.getTimeStamp().setMaxInactiveInterval(minutes > 0 ? minutes * 60000L : -1);
            sessions.put(id, s);
            return s;
        }

        public void removeSession(ServerSession s) {
            sessions.remove(s.getId().toString());
        }

        private void expire(ServerSession s) {
            ctx.getContextManager().setSessionState(null, s, ServerSession.STATE_EXPIRED);
            removeSession(s);
        }

        /** Expires the idle sessions once per check interval, or all of them (kept in a database) at shutdown. */
        void checkExpired(boolean all) {
            long now = System.currentTimeMillis();
            SessionParameter sp = ctx.getAppInfo().getSessionParameter();
            // Without a session parameter, the timer checks on every one-second tick. With an
            // interval of 60, it checks at most once per 60,000 ms. A call with all set skips the
            // wait.
            if (!all && sp != null && now - lastCheck < sp.getInvalidationCheckInterval() * 1000L) return;
            lastCheck = now;
            // Iterates a clone because expire removes entries from the live table during the loop.
            for (Enumeration e = ((Hashtable) sessions.clone()).elements(); e.hasMoreElements();) {
                ServerSession s = (ServerSession) e.nextElement();
                if (all) s.setNotDeleteJdbcSession(true);
                if (all || s.getTimeStamp().isExpired(now)) expire(s);
            }
        }
    }
}
