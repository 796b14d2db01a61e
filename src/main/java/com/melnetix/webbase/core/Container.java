package com.melnetix.webbase.core;

import java.util.Vector;

/**
 * Notes of modules for a context, and a URL pattern with the roles and transport that a security
 * constraint requires, for the HTTP methods it lists (none: all methods).
 */
public class Container {
    private Object[] notes = new Object[32];
    private Context context;
    private String path;
    private Vector roles = new Vector();
    private Vector methods = new Vector();
    private String transport;

    public Object getNote(int id) {
        return notes[id];
    }

    public void setNote(int id, Object value) {
        notes[id] = value;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public Vector getRoles() {
        return roles;
    }

    public Vector getMethods() {
        return methods;
    }

    public String getTransport() {
        return transport;
    }

    public void setTransport(String transport) {
        this.transport = transport;
    }
}
