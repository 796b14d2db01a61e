/*
 * Holds one session's id, timestamps and attribute table, plus a flag that is set when attributes
 * change and 32 note slots addressed by number. The state field is package-private so
 * ServerSessionUtils can set it without running hooks; invalidate is the path that does run them.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.facade.HttpSessionFacade;
import com.melnetix.webbase.util.buf.MessageBytes;
import com.melnetix.webbase.util.buf.TimeStamp;

import java.util.Hashtable;

/**
 * A session of a context: id, times, attributes and state (0 new, 1 accessed, 2 expired, 3
 * invalid).
 */
public class ServerSession {
    public static final int STATE_NEW = 0;
    public static final int STATE_ACCESSED = 1;
    public static final int STATE_EXPIRED = 2;
    public static final int STATE_INVALID = 3;

    private final MessageBytes id = new MessageBytes();
    private final TimeStamp ts = new TimeStamp();
    private Context context;
    private Hashtable attributes = new Hashtable();
    private boolean modified;
    private boolean notDeleteJdbcSession;
    /**
     * Fixed at 32 slots; an index outside 0 to 31 throws ArrayIndexOutOfBoundsException.
     */
    private final Object[] notes = new Object[32];
    private HttpSessionFacade facade;
    int state = STATE_NEW;

    public ServerSession(Context context, String sessionId) {
        this.context = context;
        id.setString(sessionId);
        long now = System.currentTimeMillis();
        ts.setCreationTime(now);
        ts.setLastPersistingTime(now);
    }

    public Context getContext() {
        return context;
    }

    public MessageBytes getId() {
        return id;
    }

    public TimeStamp getTimeStamp() {
        return ts;
    }

    public int getState() {
        return state;
    }

    public Hashtable getAttributes() {
        return attributes;
    }

    public void setAttributes(Hashtable attributes) {
        this.attributes = attributes;
    }

    public Object getAttribute(String name) {
        return attributes.get(name);
    }

    public void setAttribute(String name, Object value) {
        // Hashtable rejects a null name or value with NullPointerException. The session is marked
        // modified even when the same value is stored again.
        attributes.put(name, value);
        modified = true;
    }

    public void removeAttribute(String name) {
        // Removing a name that is absent leaves modified unchanged.
        if (attributes.remove(name) != null) modified = true;
    }

    public boolean isModified() {
        return modified;
    }

    public void modify(boolean b) {
        modified = b;
    }

    public boolean isNotDeleteJdbcSession() {
        return notDeleteJdbcSession;
    }

    public void setNotDeleteJdbcSession(boolean b) {
        notDeleteJdbcSession = b;
    }

    public Object getNote(int i) {
        return notes[i];
    }

    public void setNote(int i, Object o) {
        notes[i] = o;
    }

    /** Ends the session: the modules drop it (state 2), then it is marked invalid. */
    public void invalidate() {
        // The timestamp is marked invalid before the context manager is told of state 2. State
        // becomes 3 only after that call returns, so during the call the state field still holds
        // its earlier value.
        ts.setValid(false);
        context.getContextManager().setSessionState(null, this, STATE_EXPIRED);
        state = STATE_INVALID;
    }

    public HttpSessionFacade getFacade() {
        if (facade == null) facade = new HttpSessionFacade(this);
        return facade;
    }
}
