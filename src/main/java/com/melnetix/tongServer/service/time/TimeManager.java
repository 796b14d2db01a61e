/*
 * Creates TimeClientServiceImpl sessions on request and tracks them in an active and a passive
 * table keyed by ServiceKey, with passivateService and activateService moving entries between
 * them. init stores the mailbox and registers a ShutdownRunner whose run calls markAsShutdown, so
 * init must come before any shutdown. markAsShutdown empties both tables, disables each session
 * that was active, and then confirms the shutdown to the mailbox.
 */
package com.melnetix.tongServer.service.time;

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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <P>
 * Instances of this class are responsible for providing
 * time-related services to clients.  The client service handles
 * it generates expose the low-level System.currentTimeMillis()
 * functionality.
 * </P>
 * <P>
 * Clients using the services of this class should expect to
 * be able to get back raw queries on the current system time 
 * expressed in milliseconds since January 1, 1970 00:00:00 GMT
 * </P>
 */
public class TimeManager implements ServiceManager {
    
    private ServiceHandle serviceHandle = null;
    private Hashtable activePool = null;
    private Hashtable passivePool = null;
    /**
     * Set only by init. markAsShutdown dereferences it, so calling that before init throws
     * NullPointerException.
     */
    private ServiceMessageMailbox mailbox = null;
	
    /**
     * Separate from the ThreadManager counter and shared by all TimeManager instances; the first
     * TimeSIKey carries id 1.
     */
    private static int seedId = 0;
	
    private static synchronized ServiceKey getNextSIKey() {
        seedId++;
        return new TimeSIKey(seedId);
    }

	public TimeManager() {
	    
		super();
        activePool = new Hashtable();
        passivePool = new Hashtable();		
                
		serviceHandle = new ServiceHandle("TimeManager", this);
	}
	
	public ServiceHandle getHandle() { 
        return serviceHandle; 
    } 

	/**
	 * Returns null, not an empty array, when there is nothing to depend on.
	 */
	public ServiceHandle[] getDependencies() {
		return null;
	}	
    
	public void init(ServiceMessageMailbox mailbox) throws ServiceManagerException {
        this.mailbox = mailbox;
 		// register the shutdown runnable
        mailbox.registerShutdownRunner(new ShutdownRunner(this));
        return;
	}
    /**
     * Both fields get fresh tables before the old active entries are walked, so afterwards no
     * session is listed anywhere. Only the captured active sessions are shut down, and passive
     * ones keep answering getDate.
     */
    protected void markAsShutdown() {
        passivePool = new Hashtable();
        Enumeration list = activePool.elements();
        activePool = new Hashtable(); 
        while (list.hasMoreElements()) {
            TimeClientServiceImpl next = (TimeClientServiceImpl) list.nextElement();
            next.shutdown();
        }
        // Called last, so by the time the mailbox hears of the shutdown, getDate and getDateTicket
        // on the formerly active sessions throw ServiceNoLongerAvailableException.
        mailbox.confirmShutdown();
    }
	public void run() {
		// not implemented
	}
	
	public Service generateService(Class ctype, ClientIdentity cid) 
        throws ServiceManagerException, 
               ServiceNotAvailableException, 
               ServiceNoLongerAvailableException, 
               ServiceNotImplementedException {
		
        if (cid == null) {
            throw new ServiceNotAvailableException("Client Identity required", ctype);
        }
        
		String typeName = ctype.getName();
		
		// Matches on the exact interface name, so requesting TimeClientServiceImpl or a
		// subinterface raises ServiceNotImplementedException.
		if (!typeName.equals(((timeClientServiceClass == null) ? (timeClientServiceClass = loadClass("com.melnetix.tongServer.service.time.TimeClientService")) : timeClientServiceClass).getName())) {
			throw new ServiceNotImplementedException(ctype);
		}
				
		// TimeClientServiceImpl.init is empty, so the new session is always filed in activePool; a
		// null cid was already refused above.
		TimeClientServiceImpl ti = new TimeClientServiceImpl(cid, getNextSIKey());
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
				
        if (!(s instanceof TimeClientService)) {
            // Failures here are plain ServiceException, with the handle name, TimeManager, in the
            // message.
            throw new ServiceException(serviceHandle.getName()+" can not passivate "+s.getClass().getName()+", only TimeClientService");
		}
				
		ServiceKey key = s.getKey();		
		TimeClientService tcs = (TimeClientService) s;
		
	    // A key passes from active to passive only once. A repeat call gets the already-passivated
	    // error, and a key in neither table gets the not-registered one.
	    if (activePool.containsKey(key)) {
	        activePool.remove(key);
	        passivePool.put(key, tcs);
			return key;  
		} 
		if (passivePool.containsKey(key)) {
			throw new ServiceException("Time Client Service "+key.toString()+" has already been passivated.");
		}
		throw new ServiceException("Time Client Service "+key.toString()+", although obviously it exists, is not registered with the Time Manager.");
	}
	
	/**
	 * Moves the stored object back to activePool and returns it. After markAsShutdown both tables
	 * are empty, so every earlier key is reported as not registered.
	 */
	public Service activateService(ServiceKey key) throws ServiceException, ServiceNoLongerAvailableException {
		if (passivePool.containsKey(key)) {
			TimeClientService tcs = (TimeClientService) passivePool.get(key);
			passivePool.remove(key);
			activePool.put(key, tcs);
            return tcs;
		} 
		if (activePool.containsKey(key)) {
			throw new ServiceException("Time Client Service "+key.toString()+" has already been activated.");
		}
		throw new ServiceException("Time Client Service "+key.toString()+", although obviously it exists, is not registered with the Time Manager.");
	}

	/**
	 * Returns a new array of active sessions only; a null selector keeps all of them, in
	 * unspecified Hashtable order.
	 */
	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		Enumeration list = activePool.elements();
		Vector matches = new Vector();
		while (list.hasMoreElements()) {
			TimeClientService livingTime = (TimeClientService) list.nextElement();
			if (selector != null && !selector.isAMatch(livingTime)) {
				continue;
			}
			matches.addElement(livingTime);
		}
        Service[] result = new Service[matches.size()];
		matches.copyInto(result);
		return result;
	}

    private static class TimeSIKey extends ServiceKey {
        protected TimeSIKey(int in) {
            super();
            id = in;
        }
    }

    static Class timeClientServiceClass;
    /**
     * A missing class becomes NoClassDefFoundError, an Error outside the exceptions that
     * generateService declares.
     */
    static Class loadClass(String className) {
        try {
            return java.lang.Class.forName(className);
        } catch (ClassNotFoundException cnfe) {
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }    
}
