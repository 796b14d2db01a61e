package com.melnetix.teas_ejb.deployment.api;

/**
 * Thrown when a module's deployment descriptors cannot be read or describe no valid bean.
 */
public class DeploymentDescException extends Exception {

	public DeploymentDescException(String message) {
		super(message);
	}

	public DeploymentDescException(String message, Throwable cause) {
		super(message, cause);
	}
}
