/*
 * Gives each getInitialContext call a new, empty in-memory Context holding a copy of the
 * environment.
 */
package com.melnetix.tongServer.bootstrap;

import java.util.Hashtable;

import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

public class ContextFactory implements InitialContextFactory {

	public javax.naming.Context getInitialContext(Hashtable environment) throws NamingException {

		return new Context(environment);
	}

}
