package com.melnetix.tongServer.service;

/**
 * Failure of a service or of a request made to it.
 */
public class ServiceException extends Exception {

	public ServiceException( String message ) {
		super(message);
	}

	public ServiceException( Throwable cause ) {
		super(cause);
	}

	public ServiceException( String message, Throwable cause ) {
		super(message, cause);
	}
}
