/*
 * Creates ThreadClientServiceImpl sessions on request and tracks them in an active and a passive
 * table keyed by ServiceKey. passivateService and activateService move an entry between the
 * tables, and getActiveServices reads the active one. init fetches a logger client service through
 * the naming context and writes one startup line, wrapping naming and logger failures in
 * ServiceManagerException. Interface Class objects are loaded by name on first use and cached in
 * static fields.
 */
package com.melnetix.tongServer.service.thread;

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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * <P>
 * Instances of this class are responsible for providing
 * thread management services to clients.
 * </P>
 * <P>
 * This class does not create threads itself; the client services
 * it generates obtain named threads and thread groups from the
 * kernel thread manager.
 */
public class ThreadManager implements ServiceManager {
		
    private ServiceHandle serviceHandle = null;
    /**
     * A key sits in at most one of the two tables as long as entries move only through
     * generateService, passivateService and activateService.
     */
    private Hashtable activePool = null;
    private Hashtable passivePool = null;
	/**
	 * Static and incremented under the class lock in getNextSIKey, so every ThreadManager in the
	 * class loader draws from one sequence, and the first key carries id 1.
	 */
	private static int seedId = 0;
	
	private static synchronized ServiceKey getNextSIKey() {
		seedId++;
		return new ThreadSIKey(seedId);
	}

    public ThreadManager() {
        
        super();
        
        activePool = new Hashtable();
        passivePool = new Hashtable();		
        
		serviceHandle = new ServiceHandle("ThreadManager", this);
	}

	public ServiceHandle getHandle() { 
        return serviceHandle; 
    } 

	/**
	 * Names the naming and logger managers by handle only, with no manager object attached.
	 */
	public ServiceHandle[] getDependencies() {
		ServiceHandle[] dependencies = new ServiceHandle[2];
		dependencies[0] = new ServiceHandle("NamingServiceManager", null);
		dependencies[1] = new ServiceHandle("LoggerManager", null);
		return dependencies;
	}
    
	public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
		// Get the logger manager
        Object nameContext = null;   
        ServiceManager loggerManager = null;
        try {
        nameContext = new InitialContext();
        // A NamingException from building the context or from this lookup becomes a
        // ServiceManagerException. An object bound here that is not a ServiceManager fails the
        // cast with ClassCastException instead.
        Object objref = ((InitialContext) nameContext).lookup("ms:Services/LoggerManager");
        loggerManager = (ServiceManager) objref;
        nameContext = null;
        objref = null;
        } catch (NamingException ne) {
            throw new ServiceManagerException(ne);
        }
	
		// init the logger
        LoggerClientService loggerService = null;
        try {
            ClientIdentity cid = new ClientIdentity("(none)", this.getClass().getName());
            loggerService = (LoggerClientService) loggerManager.generateService(
                loggerClientServiceClass == null ? (loggerClientServiceClass=loadClass("com.melnetix.tongServer.service.logger.LoggerClientService")):loggerClientServiceClass, cid);
        } catch (ServiceNoLongerAvailableException snla) {
            throw new ServiceManagerException("log manager has shut down", snla);
        } catch (ServiceManagerException sl) {
            throw new ServiceManagerException("failed to connect to logger manager", sl);
        }                 
        try {                    
            // Writes an INFO line to the Kernel channel. A logger that has shut down and any other
            // ServiceException are reported with different messages.
            loggerService.getChannel("Kernel").write("INFO", "Thread Manager Initialization Complete");
        } catch (ServiceNoLongerAvailableException snla) {
            throw new ServiceManagerException("Log manager has shutdown", snla);
        } catch (ServiceException se) {
            throw new ServiceManagerException("Failed to get log channel", se);
        }	
	}
    
	public void run() {
		// not implemented
	}

	public Service generateService(Class ctype, ClientIdentity cid) 
        throws ServiceManagerException, 
               ServiceNotAvailableException, 
               ServiceNotImplementedException {
		
        // A missing identity is refused before ctype is read, so passing null for both gives
        // ServiceNotAvailableException rather than NullPointerException.
        if (cid == null) {
            throw new ServiceNotAvailableException("Client Identity required",ctype);
        }
		
		String typeName = ctype.getName();
		
        // Compares class names, not assignability, so only the ThreadClientService interface
        // itself passes. Asking for ThreadClientServiceImpl or a subinterface raises
        // ServiceNotImplementedException.
        if (!typeName.equals(((threadClientServiceClass==null) ? (threadClientServiceClass=loadClass("com.melnetix.tongServer.service.thread.ThreadClientService")):threadClientServiceClass).getName())) {
            throw new ServiceNotImplementedException(ctype);
        }
		
		// ThreadClientServiceImpl.init has an empty body, so the new session is always filed in
		// activePool under its fresh key.
		ThreadClientServiceImpl ti = new ThreadClientServiceImpl(cid, getNextSIKey());
        try {
            ti.init();
            activePool.put(ti.getKey(), ti);
        } catch (ServiceException se) {
            throw new ServiceManagerException(se);
        }
		
		return ti;
	}

	public ServiceKey passivateService(Service s) 
        throws ServiceException {
				
        if (!(s instanceof ThreadClientService)) {
			throw new ServiceManagerException("Thread manager can not passivate "+s.getClass().getName()+", only ThreadClientService");
		}
				
		ServiceKey key = s.getKey();		
		ThreadClientService tcs = (ThreadClientService) s;
		
		// The object passed in, not the one stored, is what goes into passivePool. A key from
		// generateService moves here once; passivating it again hits the already-passivated error,
		// and a key never issued here gets the not-registered error.
		if (activePool.containsKey(key)) {
			activePool.remove(key);
			passivePool.put(key, tcs);
			return key;  
		} 
		if (passivePool.containsKey(key)) {
			throw new ServiceManagerException("Thread Client Service "+key.toString()+" has already been passivated.");
		}
		throw new ServiceManagerException("Thread Client Service "+key.toString()+", although obviously it exists, is not registered with the Thread Manager.");			
			
	}
	
	/**
	 * Mirror of passivateService: the stored object is returned and moved back to activePool,
	 * while an active or unknown key raises ServiceManagerException.
	 */
	public Service activateService(ServiceKey key) throws ServiceException {
		if (passivePool.containsKey(key)) {
			ThreadClientService tcs = (ThreadClientService) passivePool.get(key);
			passivePool.remove(key);
			activePool.put(key, tcs);
            return tcs;
		} 
		if (activePool.containsKey(key)) {
			throw new ServiceManagerException("Thread Client Service "+key.toString()+" has already been activated.");
		}
		throw new ServiceManagerException("Thread Client Service "+key.toString()+", although obviously it exists, is not registered with the Thread Manager.");
	}

	/**
	 * Copies the matches into a new array, so later pool changes do not alter it. A null selector
	 * keeps every active service, passive ones never appear, and the order follows Hashtable
	 * enumeration, which is unspecified.
	 */
	public Service[] getActiveServices(Selector selector) throws ServiceException {
		Enumeration list = activePool.elements();
		Vector matches = new Vector();
		while (list.hasMoreElements()) {
			ThreadClientService living = (ThreadClientService) list.nextElement();
			if (selector != null && !selector.isAMatch(living)) {
				continue;
			}
			matches.addElement(living);
		}
        Service[] result = new Service[matches.size()];
		matches.copyInto(result);
		return result;
	}
    
    private static class ThreadSIKey extends ServiceKey {
        protected ThreadSIKey(int in) {
            super();
            id = in;
        }
    }

	static Class loggerClientServiceClass;
    static Class threadClientServiceClass;
    /**
     * A missing class becomes NoClassDefFoundError, an Error rather than one of the exceptions
     * that generateService and init declare.
     */
    static Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }    
}
