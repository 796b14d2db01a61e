/*
 * Fixed message, giving e.g. "com.x.Foo is not available: Service is not implemented".
 */
package com.melnetix.tongServer.service;

public class ServiceNotImplementedException extends ServiceNotAvailableException {
	public ServiceNotImplementedException(Class serviceClass) {
		super("Service is not implemented", serviceClass);
	}
}
