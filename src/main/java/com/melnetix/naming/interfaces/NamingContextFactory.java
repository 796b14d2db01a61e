package com.melnetix.naming.interfaces;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * The initial context factory of the server's naming service.
 */
public class NamingContextFactory extends org.jnp.interfaces.NamingContextFactory {

    public Context getInitialContext(Hashtable env) throws NamingException {
        return new NamingContext(env, null, null);
    }
}
