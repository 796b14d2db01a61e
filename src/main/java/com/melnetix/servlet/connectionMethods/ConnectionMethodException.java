package com.melnetix.servlet.connectionMethods;

/**
 * Thrown when a connection method or one of its channels cannot be set up, changed or removed.
 */
public class ConnectionMethodException extends Exception {

	public ConnectionMethodException(String message) {
		super(message);
	}

	public ConnectionMethodException(Throwable cause) {
		super(cause);
	}
}
