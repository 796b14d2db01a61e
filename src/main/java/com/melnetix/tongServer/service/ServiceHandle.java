/*
 * Names a service manager and pairs that name with the manager itself. Equality and hashing look
 * only at the name, so two handles with the same name count as equal even when they point to
 * different managers.
 */
package com.melnetix.tongServer.service;

public class ServiceHandle {
	private String name = null;
	private ServiceManager serviceManager = null;
	
	public ServiceHandle(String name, ServiceManager serviceManager) {
		this.name = name;
		this.serviceManager = serviceManager;
	}
	
	public String getName() { return name; }
	public ServiceManager getServiceManager() { return serviceManager; }
	
	/**
	 * Printing a handle gives its bare name, as in the shutdown log message.
	 */
	public String toString() { return name; }

	public boolean equals(Object o) {
		if ( o instanceof ServiceHandle ) return ((ServiceHandle)o).getName().equals(name);
		else return false;
	}
	public int hashCode() { return name.hashCode(); }
}
