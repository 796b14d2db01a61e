/*
 * Reports that a service class cannot be provided; each message starts with the class name, e.g.
 * "com.x.Foo is not available: busy".
 */
package com.melnetix.tongServer.service;

public class ServiceNotAvailableException extends ServiceManagerException {

	public ServiceNotAvailableException( String message, Class serviceClass ) {
		super(serviceClass.getName()+" is not available: "+message);
	}

	public ServiceNotAvailableException( Throwable cause, Class serviceClass ) {
		super(serviceClass.getName()+" is not available", cause);
	}

	public ServiceNotAvailableException( String message, Throwable cause, Class serviceClass ) {
		super(serviceClass.getName()+" is not available: "+message, cause);
	}
}
