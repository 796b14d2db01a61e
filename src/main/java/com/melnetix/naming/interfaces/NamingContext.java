package com.melnetix.naming.interfaces;

import java.io.Serializable;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;

import org.jnp.server.NamingServer;

/**
 * A context of the naming service. Inside the JVM that runs the naming server every context uses
 * that server in memory, so objects that cannot be serialized can be bound and are looked up as
 * the same object; elsewhere the provider URL leads to the server's port.
 */
public class NamingContext extends org.jnp.interfaces.NamingContext {

    /**
     * Whether remote calls copy their arguments; set from the server settings at start.
     */
    public static boolean callByValue = false;

    public NamingContext(Hashtable env, Name prefix, org.jnp.interfaces.Naming server)
            throws NamingException {
        super(inServer(env, server), prefix, server);
    }

    private static Hashtable inServer(Hashtable env, org.jnp.interfaces.Naming server) {
        if (env == null || server != null || localServer == null || !env.containsKey(Context.PROVIDER_URL))
            return env;
        Hashtable local = (Hashtable) env.clone();
        local.remove(Context.PROVIDER_URL);
        return local;
    }

    public void bind(Name name, Object obj) throws NamingException {
        NamingServer server = inMemoryServer(obj);
        if (server == null)
            super.bind(name, obj);
        else
            server.bind(absoluteName(name), obj, obj.getClass().getName());
    }

    public void rebind(Name name, Object obj) throws NamingException {
        NamingServer server = inMemoryServer(obj);
        if (server == null)
            super.rebind(name, obj);
        else
            server.rebind(absoluteName(name), obj, obj.getClass().getName());
    }

    /**
     * The server to bind an object in directly: only for an object that the library would have to
     * serialize and cannot, when the server is in this JVM.
     */
    private NamingServer inMemoryServer(Object obj) throws NamingException {
        if (obj == null || obj instanceof Serializable || obj instanceof Reference
                || obj instanceof Referenceable)
            return null;
        org.jnp.interfaces.Naming server = getNaming();
        if (server == null && !getEnvironment().containsKey(Context.PROVIDER_URL))
            server = localServer;
        return server instanceof NamingServer ? (NamingServer) server : null;
    }

    private Name absoluteName(Name name) throws NamingException {
        return getNameParser("").parse(getNameInNamespace()).addAll(name);
    }
}
