/*
 * Wraps a core ServiceManager and adds the lifecycle around it. init only stores the mailbox; run
 * then initializes the core, binds this wrapper under "ms:Services/" plus the handle name,
 * confirms initialization on the mailbox, announces completion to listeners and finally runs the
 * core on the same thread. Generating, activating and listing services are refused once the
 * mailbox stops accepting. The static shutdown method marks a mailbox as shut down and runs its
 * registered runner on a thread from KernelThreadManager.
 */
package com.melnetix.tongServer.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.decorator.DecoratorFactory;
import com.melnetix.tongServer.decorator.DecoratorFactoryId;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.event.ServiceInitCompleteEvent;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;
import com.melnetix.tongServer.manager.thread.KernelThreadManager;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class ServiceManagerWrapper implements ServiceManager {

	/**
	 * Assigned by init; run and the accepting checks read it, so init must be called before
	 * either.
	 */
	private ServiceMessageMailbox serviceMessageMailbox = null;
	private ServiceManager core = null;

	public ServiceManagerWrapper( ServiceManager core ) {
		this.core = core;
	}

	public ServiceHandle getHandle() {
		return core.getHandle();
	}
	
	public ServiceHandle[] getDependencies() {
		return core.getDependencies();
	}

	public DecoratorFactory[] getDecoratorFactories() throws ServiceManagerException {
		return null;
	}

	public void addDecoratorFactory(DecoratorFactory decoratorFactory, DecoratorFactoryId id) throws ServiceManagerException {
	}

	public void removeDecoratorFactory(DecoratorFactoryId id) throws ServiceManagerException {
	}


	public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
		this.serviceMessageMailbox = mailbox;
	}

	public void run() {
		try {
			// If core init fails, the error is logged, the mailbox is marked shut down so that
			// services waiting on this one fail to load, and run returns. Nothing is bound or
			// confirmed, and the core never runs.
			core.init(serviceMessageMailbox);
		} catch ( ServiceManagerException ex ) {
			KernelLoggerManager.write(
				KernelLoggerManager.ERROR,
				core.getClass().getName()+" failed to initialize.",
				ex);
			serviceMessageMailbox.shutdown();
			return;
		}
		// Clients look the wrapper up under the bound name, so calls reach the availability checks
		// before the core.
		InitialContext ctx = null;
		try {
			ctx = new InitialContext();
			String serviceName = "ms:Services/"+core.getHandle().getName();
			ctx.bind(serviceName, this);
		} catch ( NamingException ex ) {
			KernelLoggerManager.write(
				KernelLoggerManager.ERROR,
				core.getClass().getName() +
				" failed to register with the name service.",
				ex);
			// A bind failure returns without confirming initialization or shutting the mailbox
			// down, so isInitialized stays false and the core never runs.
			return;
		} finally {
			// The context is closed whether or not the bind succeeded; a failure to close is
			// ignored.
			if ( ctx != null ) {
				try { ctx.close(); }
				catch ( NamingException ignored ) { }
			}
		}
		// Reached only after both core init and the bind have succeeded.
		serviceMessageMailbox.confirmInitialization();

		KernelEventListenerManager.getManager().fireEvent(
			(classServiceInitCompleteListener == null) ? (classServiceInitCompleteListener = classFor("com.melnetix.tongServer.event.ServiceInitCompleteListener")) : classServiceInitCompleteListener,
			new ServiceInitCompleteEvent(core)
		);

		// Runs after listeners were notified, on the thread that called this method.
		core.run();
	}

	public Service generateService(Class serviceClass, ClientIdentity id) throws ServiceManagerException, ServiceNotAvailableException, ServiceNoLongerAvailableException, ServiceNotImplementedException {
		// Once shutdown() has cleared the accepting flag, new services are refused with this
		// exception instead of reaching the core.
		if ( !serviceMessageMailbox.isAccepting() )
			throw new ServiceNoLongerAvailableException(core);
		return core.generateService(serviceClass, id);
	}

	public static void shutdown(ServiceMessageMailbox mailbox) {
		// shutdown() always stops the mailbox accepting, but returns true only when a runner was
		// registered; without one no shutdown thread is started.
		if ( mailbox.shutdown() ) {
			Runnable runner = mailbox.getShutdownRunner();
			Thread shutdownThread = null;
			try { shutdownThread = KernelThreadManager.getThread(null,runner,null); }
			catch ( Exception ex ) {
				KernelLoggerManager.write(
					KernelLoggerManager.ERROR,
					"Failed to aquire shutdown thread",
					ex);
			}
			// If getThread failed, shutdownThread is still null; the exception from start is
			// caught and logged here as well.
			try { shutdownThread.start(); }
			catch ( Exception ex ) {
				KernelLoggerManager.write(
					KernelLoggerManager.ERROR,
					"Failed to start shutdown of service",
					ex);
			}
		}
	}

	/**
	 * Not checked against the accepting flag, so services can still be passivated after shutdown
	 * has begun.
	 */
	public ServiceKey passivateService(Service service) throws ServiceException {
		return core.passivateService(service);
	}

	public Service activateService(ServiceKey key) throws ServiceException, ServiceNoLongerAvailableException {
		if ( !serviceMessageMailbox.isAccepting() )
			throw new ServiceNoLongerAvailableException(core);
		return core.activateService(key);
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		if ( !serviceMessageMailbox.isAccepting() )
			throw new ServiceNoLongerAvailableException(core);
		return core.getActiveServices(selector);
	}

	/**
	 * Lazily resolved class object
	 */
	static Class classServiceInitCompleteListener;
	static Class classFor(String name) {
		try { return Class.forName(name); }
		catch ( ClassNotFoundException cnfe )
		{ throw new NoClassDefFoundError(cnfe.getMessage()); }
	}
}
