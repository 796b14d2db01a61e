/*
 * Declares what a container needs from naming: the initial and server contexts, environment
 * contexts created by name in a plain or immutable form or removed by name, and the current
 * component context, which can be read or replaced.
 */
package com.melnetix.naming;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Naming as a container sees it: the server's contexts and the components' environments.
 */
public interface ContainerNaming {

    public InitialContext getInitialContext();

    public Context createEnvironmentContext(String name) throws NamingException;

    public void removeEnvironmentContext(String name);

    public Context getComponentContext();

    public Context setComponentContext(Context ctx);

    public Hashtable getEnv();

    public Context createImmutableEnvironmentContext(String name) throws NamingException;

    public Context getServerContext();
}
