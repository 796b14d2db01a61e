package com.melnetix.naming.interfaces;

import java.rmi.RemoteException;

import javax.naming.Name;
import javax.naming.NamingException;

/**
 * The remote naming server interface, with the removal of a subcontext.
 */
public interface Naming extends org.jnp.interfaces.Naming {

    public void destroySubcontext(Name name) throws NamingException, RemoteException;
}
