/*
 * Base for manager-level failures; its constructors pass message and cause to ServiceException.
 */
package com.melnetix.tongServer.service;

public class ServiceManagerException extends ServiceException {

	public ServiceManagerException( String message ) {
		super(message);
	}

	public ServiceManagerException( Throwable cause ) {
		super(cause);
	}

	public ServiceManagerException( String message, Throwable cause ) {
		super(message, cause);
	}
}
