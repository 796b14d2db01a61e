/*
 * Extends the library's naming server so that bind, rebind and createSubcontext first create any
 * missing parent contexts. Contexts returned by lookup or createSubcontext come back as the
 * service's own NamingContext tied to this server. Only the writing methods are synchronized, so
 * creating the parents and writing the binding happen under one lock; lookup is not synchronized.
 */
package com.melnetix.naming.server;

import com.melnetix.naming.interfaces.Naming;
import com.melnetix.naming.interfaces.NamingContext;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * The root of a naming tree. Binding or creating a name creates the contexts above it that are
 * missing, and the contexts it hands out are the service's own NamingContext.
 */
public class NamingServer extends org.jnp.server.NamingServer implements Naming {

    public NamingServer() throws NamingException {
        super();
    }

    public synchronized void bind(Name name, Object obj, String className) throws NamingException {
        createParents(name);
        super.bind(name, obj, className);
    }

    public synchronized void rebind(Name name, Object obj, String className) throws NamingException {
        createParents(name);
        super.rebind(name, obj, className);
    }

    public synchronized Context createSubcontext(Name name) throws NamingException {
        createParents(name);
        return (Context) wrap(super.createSubcontext(name));
    }

    public Object lookup(Name name) throws NamingException {
        return wrap(super.lookup(name));
    }

    public synchronized void destroySubcontext(Name name) throws NamingException {
        unbind(name);
    }

    private void createParents(Name name) throws NamingException {
        // For a/b/c the prefixes a and a/b are checked in that order, and each missing one is
        // created, so every later prefix finds its parent. A name with one part needs no parents.
        for (int i = 1; i < name.size(); i++) {
            Name parent = name.getPrefix(i);
            try {
                super.lookup(parent);
            } catch (NameNotFoundException e) {
                super.createSubcontext(parent);
            }
        }
    }

    private Object wrap(Object obj) throws NamingException {
        // Only objects of exactly the library's context class are rewrapped. Subclasses, such as
        // the service's own NamingContext, and values that are not contexts pass through
        // unchanged.
        if (obj == null || obj.getClass() != org.jnp.interfaces.NamingContext.class)
            return obj;
        Context ctx = (Context) obj;
        return new NamingContext(null, parser.parse(ctx.getNameInNamespace()), this);
    }
}
