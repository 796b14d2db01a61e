/*
 * Adapts a ServerSession to HttpSession and refuses most calls with IllegalStateException once the
 * session's state is expired or invalid. getId, getServletContext and the inactive-interval
 * methods skip that check. The old getValue family delegates to the attribute methods.
 */
package com.melnetix.webbase.facade;

import com.melnetix.webbase.core.ServerSession;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * The servlet API view of an engine session.
 */
public class HttpSessionFacade implements HttpSession {
    private final ServerSession session;

    public HttpSessionFacade(ServerSession session) {
        this.session = session;
    }

    private void checkValid() {
        // States 2 and 3 both count as gone.
        if (session.getState() >= ServerSession.STATE_EXPIRED) throw new IllegalStateException("Session invalidated");
    }

    public long getCreationTime() {
        checkValid();
        return session.getTimeStamp().getCreationTime();
    }

    public String getId() { return session.getId().toString(); }

    public long getLastAccessedTime() {
        checkValid();
        return session.getTimeStamp().getLastAccessedTime();
    }

    public ServletContext getServletContext() { return session.getContext().getFacade(); }

    /** Seconds; zero or less means the session never expires. */
    public void setMaxInactiveInterval(int interval) { session.getTimeStamp().setMaxInactiveInterval(interval * 1000L); }
    /**
     * Converts milliseconds back to seconds, truncating.
     */
    public int getMaxInactiveInterval() { return (int) (session.getTimeStamp().getMaxInactiveInterval() / 1000); }
    public HttpSessionContext getSessionContext() { return null; }

    public Object getAttribute(String name) {
        checkValid();
        return session.getAttribute(name);
    }

    public Object getValue(String name) { return getAttribute(name); }

    public Enumeration getAttributeNames() {
        checkValid();
        return session.getAttributes().keys();
    }

    public String[] getValueNames() {
        checkValid();
        // A copy of the names at this moment.
        return (String[]) session.getAttributes().keySet().toArray(new String[0]);
    }

    public void setAttribute(String name, Object value) {
        checkValid();
        // A null value removes the name, since the Hashtable behind it rejects nulls.
        if (value == null) session.removeAttribute(name);
        else session.setAttribute(name, value);
    }

    public void putValue(String name, Object value) { setAttribute(name, value); }

    public void removeAttribute(String name) {
        checkValid();
        session.removeAttribute(name);
    }

    public void removeValue(String name) { removeAttribute(name); }

    public void invalidate() {
        checkValid();
        // A second invalidate throws, because the state is then 3.
        session.invalidate();
    }

    public boolean isNew() {
        checkValid();
        // Answered by the timestamp, not by the session's state field.
        return session.getTimeStamp().isNew();
    }
}
