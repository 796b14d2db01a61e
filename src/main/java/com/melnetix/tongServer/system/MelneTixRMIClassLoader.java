package com.melnetix.tongServer.system;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoader;
import java.rmi.server.RMIClassLoaderSpi;

/**
 * The server's RMI class loader provider: it hands every call to the JDK's default provider,
 * which loads from the system class path.
 */
public class MelneTixRMIClassLoader extends RMIClassLoaderSpi {

	private final RMIClassLoaderSpi delegate = RMIClassLoader.getDefaultProviderInstance();

	public Class loadClass(String codebase, String name, ClassLoader defaultLoader)
			throws MalformedURLException, ClassNotFoundException {
		return delegate.loadClass(codebase, name, defaultLoader);
	}

	public Class loadProxyClass(String codebase, String[] interfaces, ClassLoader defaultLoader)
			throws MalformedURLException, ClassNotFoundException {
		return delegate.loadProxyClass(codebase, interfaces, defaultLoader);
	}

	public ClassLoader getClassLoader(String codebase) throws MalformedURLException {
		return delegate.getClassLoader(codebase);
	}

	public String getClassAnnotation(Class cl) {
		return delegate.getClassAnnotation(cl);
	}
}
