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
    private final ServerSession s;

    public HttpSessionFacade(ServerSession s) {
        this.s = s;
    }

    private void checkValid() {
        if (s.getState() >= ServerSession.STATE_EXPIRED) throw new IllegalStateException("Session invalidated");
    }

    public long getCreationTime() {
        checkValid();
        return s.getTimeStamp().getCreationTime();
    }

    public String getId() { return s.getId().toString(); }

    public long getLastAccessedTime() {
        checkValid();
        return s.getTimeStamp().getLastAccessedTime();
    }

    public ServletContext getServletContext() { return s.getContext().getFacade(); }

    /** Seconds; zero or less means the session never expires. */
    public void setMaxInactiveInterval(int interval) { s.getTimeStamp().setMaxInactiveInterval(interval * 1000L); }
    public int getMaxInactiveInterval() { return (int) (s.getTimeStamp().getMaxInactiveInterval() / 1000); }
    public HttpSessionContext getSessionContext() { return null; }

    public Object getAttribute(String name) {
        checkValid();
        return s.getAttribute(name);
    }

    public Object getValue(String name) { return getAttribute(name); }

    public Enumeration getAttributeNames() {
        checkValid();
        return s.getAttributes().keys();
    }

    public String[] getValueNames() {
        checkValid();
        return (String[]) s.getAttributes().keySet().toArray(new String[0]);
    }

    public void setAttribute(String name, Object value) {
        checkValid();
        if (value == null) s.removeAttribute(name);
        else s.setAttribute(name, value);
    }

    public void putValue(String name, Object value) { setAttribute(name, value); }

    public void removeAttribute(String name) {
        checkValid();
        s.removeAttribute(name);
    }

    public void removeValue(String name) { removeAttribute(name); }

    public void invalidate() {
        checkValid();
        s.invalidate();
    }

    public boolean isNew() {
        checkValid();
        return s.getTimeStamp().isNew();
    }
}
