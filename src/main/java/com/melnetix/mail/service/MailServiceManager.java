/*
 * Publishes a mail session in JNDI as a service-manager plug-in. init runs doInit, which binds a
 * Reference under the name MailSession so that a later lookup is turned by MailSessionFactory into
 * a javax.mail.Session. Beyond that setup the manager offers no services: each service-related
 * method throws and run does nothing.
 */
package com.melnetix.mail.service;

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

import javax.naming.InitialContext;
import javax.naming.Reference;
import javax.naming.StringRefAddr;

public class MailServiceManager implements ServiceManager {
	/**
	 * Pairs the fixed name MailServiceManager with this instance; it is the identity returned by
	 * getHandle.
	 */
	private ServiceHandle handle;

	public MailServiceManager() {
		handle = new ServiceHandle("MailServiceManager", this);
	}

	public void doInit() throws Exception {
		// No factory location is given, so MailSessionFactory must be loadable from the class
		// path; the session.name address picks the cache entry that the factory uses.
		Reference ref = new Reference("javax.mail.Session", "com.melnetix.mail.session.MailSessionFactory", null);
		ref.add(new StringRefAddr("session.name", "default"));

		// A plain bind fails if MailSession is already bound, so a second init against the same
		// naming context ends in ServiceManagerException.
		new InitialContext().bind("MailSession", ref);
	}

	public ServiceHandle getHandle() {
		return handle;
	}

	public ServiceHandle[] getDependencies() {
		ServiceHandle[] dependencies = new ServiceHandle[1];
		// The single dependency is identified by name only; its handle carries no manager object.
		dependencies[0] = new ServiceHandle("NamingServiceManager", null);
		return dependencies;
	}

	public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
		try {
			doInit();
		} catch (Exception e) {
			throw new ServiceManagerException(e);
		}
	}

	public void run() {
		// do nothing;
	}

	public Service generateService(Class serviceClass, ClientIdentity clientIdentity)
		throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException {
		throw new ServiceNotImplementedException(serviceClass);
	}

	public ServiceKey passivateService(Service service) throws ServiceException {
		throw new ServiceException("MailServiceManager does not implement passivateService");
	}

	public Service activateService(ServiceKey serviceKey)
		throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("MailServiceManager does not implement activateService");
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("MailServiceManager does not implement getActiveServices");
	}
}
