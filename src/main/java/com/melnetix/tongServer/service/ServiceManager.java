/*
 * Contract for a component that creates and tracks services. It is given its mailbox through init,
 * then run as a Runnable; clients generate services by class and identity, passivate them into
 * keys, reactivate them by key, and query active ones through a Selector.
 */
package com.melnetix.tongServer.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;

public interface ServiceManager extends Runnable {

	public ServiceHandle getHandle();
	public ServiceHandle[] getDependencies();

	public void init( ServiceMessageMailbox mailbox ) throws ServiceManagerException;
	public void run();

	public Service generateService(Class serviceClass, ClientIdentity id) throws ServiceManagerException, ServiceNotAvailableException, ServiceNoLongerAvailableException, ServiceNotImplementedException;
	public ServiceKey passivateService ( Service service ) throws ServiceException;
	public Service activateService ( ServiceKey key ) throws ServiceException, ServiceNoLongerAvailableException;
	public Service[] getActiveServices ( Selector selector ) throws ServiceException, ServiceNoLongerAvailableException;
}
