package com.melnetix.nntp.service;

import com.melnetix.nntp.Server;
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
import com.melnetix.tongServer.service.logger.LoggerClientService;
import com.melnetix.tongServer.service.socket.SocketClientService;
import com.melnetix.tongServer.service.thread.ThreadClientService;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/** 
 * The NNTP Service Manager manages a NNTP Server.
 * 
 */

public class NNTPManager implements ServiceManager {


        /**
	 * <p>ServiceHandle for this manager.</p>
	 */

	private ServiceHandle serviceHandle = null;

	/**
	 * <p>Mailbox used to communicate with the MicroServer.</p>
	 */

	private ServiceMessageMailbox mailbox = null;

	/**
	 * <p>The <code>NNTPServer</code> being managed.</p>
	 */

	private Server server = null;

    	/**
	 * Seed for generating service key IDs.
	 */

	private static int seedId = 0;

	/**
	 * <p>Returns a new <code>ServiceKey</code> with the next
	 * sequential id.</p>
	 */

	private static synchronized ServiceKey getNextSIKey() {
		// Incremented before use, so the first key gets id 1; the method is static and
		// synchronized, so ids are unique across all managers.
		seedId++;
		class NNTPSIKey extends ServiceKey {
			protected NNTPSIKey(int id) {
				super();
				this.id = id;
			}
		}
		return new NNTPSIKey(seedId);
	}
       
	/**
	 * <p>Base constructor.</p>
	 */

	public NNTPManager() {
		serviceHandle = new ServiceHandle("NNTPManager", this);
	}
 
	/**
	 * <p>Returns the <code>ServiceHandle</code> of the manager.</p>
	 */
   
	public ServiceHandle getHandle() {
		return serviceHandle;
	}

	/**
	 * <p>List of dependencies for the service.</p>.
	 *
	 * @return a <code>ServiceHandle[]</code> of dependencies.
	 */

	public ServiceHandle[] getDependencies() {
		// init looks up the logger, thread and socket managers by name, so they must be running
		// before this one starts.
		return new ServiceHandle[] {new ServiceHandle("NamingServiceManager", null),
					    new ServiceHandle("LoggerManager", null),
					    new ServiceHandle("ThreadManager", null),
					    new ServiceHandle("SocketManager", null)};
	}

	/**
	 * <p>Initializes the Manager, obtains the logger, thread and
	 * socket services, and creates the <code>NNTPServer</code>.</p> 
	 * 
	 * @param mailbox a <code>ServiceMessageMailbox</code> with the
	 * MicroServer.
	 */

	public void init(ServiceMessageMailbox mailbox) 
	  throws ServiceManagerException {
		// Stored before the shutdown runner is registered, because the runner later confirms
		// shutdown through this mailbox.
		this.mailbox = mailbox;

		// register the shutdown arbiter
                this.mailbox.registerShutdownRunner(new ShutdownRunner(this));

		//set up runtime     
        	Context context = null;
		ServiceManager logger = null;
		ServiceManager thread = null;
		ServiceManager socket = null;
		LoggerClientService loggerService = null;
		ThreadClientService threadService = null;
		SocketClientService socketService = null;
		
		try {
			context = new InitialContext();
			logger = 
				(ServiceManager) context.lookup("ms:Services/LoggerManager");
			thread = 
				(ServiceManager) context.lookup("ms:Services/ThreadManager");
			socket = 
				(ServiceManager) context.lookup("ms:Services/SocketManager");
			context = null;
		} catch(NamingException e) {
			throw new ServiceManagerException(e);
		}

		try {
			ClientIdentity client = 
				new ClientIdentity("(none)", getClass().getName());
			// Each Class is resolved once and cached in a static field; classForName throws
			// NoClassDefFoundError, which these catch blocks do not handle.
			loggerService = (LoggerClientService)
				logger.generateService(loggerClientServiceClass != null ? loggerClientServiceClass :
					(loggerClientServiceClass = 
					classForName("com.melnetix.tongServer.service.logger.LoggerClientService")), client);
			threadService = (ThreadClientService)
				thread.generateService(threadClientServiceClass != null ? threadClientServiceClass :
					(threadClientServiceClass = 
					classForName("com.melnetix.tongServer.service.thread.ThreadClientService")), client);
			socketService = (SocketClientService)
				socket.generateService(socketClientServiceClass != null ? socketClientServiceClass :
					(socketClientServiceClass = 
					classForName("com.melnetix.tongServer.service.socket.SocketClientService")), client);
		} catch(ServiceNoLongerAvailableException e) {
			// Both failures are rethrown as ServiceManagerException, so init leaves no server
			// behind.
			throw new ServiceManagerException("manager has shut down", 
							  e);
		} catch(ServiceManagerException e) {
			throw new ServiceManagerException( 
							  "failed to connect to manager", e);
		}

		// Any exception from building the server or its group fails init; server may then be set
		// but not fully prepared.
		try {
			server = new Server (loggerService, threadService, socketService);
        		server.setWritable(true);
			server.addGroup("rec.otter").postWelcomeLetter(server);
		} catch(Exception e) {
		 	throw new ServiceManagerException("Trouble starting NNTP server", e);
		}
	
	}
		
	/**
	 * <p>Runner implementation will invoke the <code>NNTPServer</code>
	 * start method.</p>
	 */

	public void run() {
		// Requires a successful init; otherwise server is null and this throws
		// NullPointerException.
		server.start();
	}

	/**
	 * <p>Not implemented.</p>
	 */

	public Service generateService(Class interfaceClass,
				       ClientIdentity client)
	  throws ServiceManagerException, ServiceNotAvailableException,
	 ServiceNotImplementedException {
		// A null client is reported as not available; every other client is refused as not
		// implemented, so no service is ever returned.
		if(client == null) {
			throw new ServiceNotAvailableException("Client Identity required",
							       interfaceClass);
		}
		throw new ServiceNotImplementedException(interfaceClass);
	}

	/**
	 * <p>Not Implemented.</p>
	 */

	public ServiceKey passivateService(Service service)
	  throws ServiceException {
		throw new ServiceException(serviceHandle.getName()+
					   " can not passivate "+
					   service.getClass().getName());
	}

	/**
	 * <p>Not Implemented.</p>
	 */

	public Service activateService(ServiceKey key)
	  throws ServiceException {
		throw new ServiceException(serviceHandle.getName()+
					   " can not passivate "+
					   key.toString());
	}

	/**
	 * <p>Not Implemented.</p>
	 */

	public Service[] getActiveServices(Selector selector)
	  throws ServiceException {
		// Returns null rather than an empty array, so callers must check for null.
		return null;
	}

	/**
	 * <p>Called from the <code>ShutdownRunner</code>. Shuts the server
	 * down, waits until it has stopped running, then confirms the
	 * shutdown with the mailbox.</p>
	 */

	protected void markAsShutdown() {
		try {
			server.shutdown();
		} catch(IOException e) {
		}
		// Busy-waits with yield until open sessions end; confirmShutdown is sent only after the
		// server stops.
		while(server.isRunning()) {
		    Thread.yield();
		}
		mailbox.confirmShutdown();
	}

    /**
     * Lazily filled caches; concurrent first use only repeats the same lookup.
     */
    static Class loggerClientServiceClass, threadClientServiceClass,  socketClientServiceClass;

    static Class classForName(String name)
    {
	try
	{
	    return Class.forName(name);
	}
        catch (ClassNotFoundException e)
        {
	    // Wraps the checked exception in an Error so callers need no throws clause.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }



}
