package com.melnetix.teas_ejb.container;

/**
 * A message-driven bean cannot be connected to its JMS destination.
 */
public class MDBDeploymentException extends Exception {

	public MDBDeploymentException(String msg) {
		super(msg);
	}

	public MDBDeploymentException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
