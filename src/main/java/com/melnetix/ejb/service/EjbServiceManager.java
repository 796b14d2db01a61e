package com.melnetix.ejb.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

/**
 * Kernel service that starts the teas services listed in conf/ejb/teas.properties (transactions,
 * JMX, datasources, ...) at init and stops them in reverse order at shutdown.
 */
public class EjbServiceManager implements ServiceManager {
	private ServiceHandle handle;

	public EjbServiceManager() {
		handle = new ServiceHandle("EjbServiceManager", this);
	}

	public ServiceHandle getHandle() {
		return handle;
	}

	/**
	 * The teas services bind their datasources and the UserTransaction through InitialContext.
	 */
	public ServiceHandle[] getDependencies() {
		ServiceHandle[] dependencies = new ServiceHandle[1];
		dependencies[0] = new ServiceHandle("NamingServiceManager", null);
		return dependencies;
	}

	public void init(final ServiceMessageMailbox mailbox) throws ServiceManagerException {
		try {
			com.melnetix.teas.service.ServiceManager.getInstance().startServices();
		} catch (com.melnetix.teas.service.ServiceException e) {
			throw new ServiceManagerException(e);
		}
		mailbox.registerShutdownRunner(new Runnable() {
			public void run() {
				try {
					com.melnetix.teas.service.ServiceManager.getInstance().stopServices();
				} catch (com.melnetix.teas.service.ServiceException e) {
					// no teas services were started
				}
				mailbox.confirmShutdown();
			}
		});
	}

	public void run() {
		// The teas services run on their own threads.
	}

	public Service generateService(Class serviceClass, ClientIdentity clientIdentity)
		throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException {
		throw new ServiceNotImplementedException(serviceClass);
	}

	public ServiceKey passivateService(Service service) throws ServiceException {
		throw new ServiceException("EjbServiceManager does not implement passivateService");
	}

	public Service activateService(ServiceKey serviceKey)
		throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EjbServiceManager does not implement activateService");
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EjbServiceManager does not implement getActiveServices");
	}
}
