/*
 * Checked exception holding a message, a cause or both, passed unchanged to Exception's matching
 * constructors.
 */
package com.melnetix.tongServer.manager;

/**
 * Failure reported by a kernel manager.
 */
public class ManagerException extends Exception {

	public ManagerException( String message ) {
		super(message);
	}

	public ManagerException( Throwable cause ) {
		super(cause);
	}

	public ManagerException( String message, Throwable cause ) {
		super(message, cause);
	}
}
