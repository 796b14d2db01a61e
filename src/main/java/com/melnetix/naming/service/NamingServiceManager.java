/*
 * Acts as the service manager for naming. init sets the system properties that make new
 * InitialContext() use the service's NamingContextFactory and URL package, then builds the
 * MelneTixNamingManager; a NamingException from that is wrapped in ServiceManagerException. The
 * manager declares no dependencies and does no work in run. generateService hands out only
 * NamingService clients, and each getContext call on one creates a fresh InitialContext.
 * Passivation, activation and listing of active services are refused with ServiceException.
 */
package com.melnetix.naming.service;

import com.melnetix.naming.jndi.MelneTixNamingManager;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.NamingService;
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

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Starts the naming server first of all services, so that every other service can bind and look
 * up names, ms:Services among them, through new InitialContext() anywhere in the JVM. It hands
 * out NamingService clients whose context is such an initial context.
 */
public class NamingServiceManager implements ServiceManager {
	private ServiceHandle handle;

	private MelneTixNamingManager namingManager;

	public NamingServiceManager() {
		handle = new ServiceHandle("NamingServiceManager", this);
	}

	public ServiceHandle getHandle() {
		return handle;
	}

	/**
	 * An empty array means no other service has to start before this one.
	 */
	public ServiceHandle[] getDependencies() {
		return new ServiceHandle[0];
	}

	public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
		// Set even when present: the RMI set-up at start puts its own factory there.
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY,
				"com.melnetix.naming.interfaces.NamingContextFactory");
		// The URL package prefix is set only when it is absent, so a value given on the command
		// line is kept.
		if (System.getProperty(Context.URL_PKG_PREFIXES) == null)
			System.setProperty(Context.URL_PKG_PREFIXES, "com.melnetix.naming.interfaces");
		try {
			namingManager = new MelneTixNamingManager();
		} catch (NamingException e) {
			throw new ServiceManagerException(e);
		}
	}

	public void run() {
		// The naming server runs on its own threads.
	}

	public Service generateService(Class serviceClass, ClientIdentity clientIdentity)
		throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException {
		// The classes are compared by identity, so any other requested class is rejected,
		// including subtypes of NamingService.
		if (serviceClass != NamingService.class)
			throw new ServiceNotImplementedException(serviceClass);
		return new NamingClientService(clientIdentity);
	}

	public ServiceKey passivateService(Service service) throws ServiceException {
		throw new ServiceException("NamingServiceManager does not implement passivateService");
	}

	public Service activateService(ServiceKey serviceKey)
		throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("NamingServiceManager does not implement activateService");
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("NamingServiceManager does not implement getActiveServices");
	}

	private static class NamingClientService implements NamingService {
		private ClientIdentity clientIdentity;

		NamingClientService(ClientIdentity clientIdentity) {
			this.clientIdentity = clientIdentity;
		}

		public Context getContext() throws ServiceException {
			try {
				// A new context is built on each call, so it picks up the factory and URL settings
				// that init placed in the system properties.
				return new InitialContext();
			} catch (NamingException e) {
				throw new ServiceException(e);
			}
		}

		public ClientIdentity getClientIdentity() {
			return clientIdentity;
		}

		/**
		 * No key is given because this manager cannot passivate or reactivate these clients.
		 */
		public ServiceKey getKey() {
			return null;
		}
	}
}
