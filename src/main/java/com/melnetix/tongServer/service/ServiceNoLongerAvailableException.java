/*
 * Signals that a service or manager stopped accepting requests. Messages name the class of the
 * object passed, not its handle.
 */
package com.melnetix.tongServer.service;

public class ServiceNoLongerAvailableException extends ServiceException {

	public ServiceNoLongerAvailableException( ServiceManager service ) {
		super("Service "+service.getClass().getName()+" is no longer available");
	}

	public ServiceNoLongerAvailableException( Service service ) {
		super("Service "+service.getClass().getName()+" is no longer available");
	}

	public ServiceNoLongerAvailableException() {
		super("Service is no longer available");
	}
}
