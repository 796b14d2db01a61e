package com.melnetix.tongServer.service.thread;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.manager.thread.KernelThreadManager;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

/**
 * <P>
 * This class implements the <code>ThreadClientService</code> interface
 * and represents the concrete service that corresponds to a client's 
 * session with the <code>ThreadManager</code>.
 * </P>
 *
 * @see ThreadClientService
 */

public class ThreadClientServiceImpl implements ThreadClientService {
	
    private ClientIdentity cid = null;
    private ServiceKey key = null;
    /**
     * Counts successful thread creations through either getThread form. Only default names read
     * it, so those names can skip numbers.
     */
    private int threadCount = 0;
    private int threadGroupCount = 0;
    
    /**
     * Constructs an instance of this class based on a client identity and
     * service key
     */
    protected ThreadClientServiceImpl(ClientIdentity cid, ServiceKey key) {
    	this.cid = cid;
        this.key = key;
    }

	/**
	 * <P>
	 * Returns the thread that will run a generic <code>Runnable</code>
     * on a named thread with the service.
	 * </P>
	 */
    
 	public Thread getThread(Runnable aRunner)
        throws ServiceException, ServiceNoLongerAvailableException
    {
        // Both group and name are left null, so the thread gets a generated name such as "cid#0".
        return getThread(null, aRunner, null);
    }    

	/**
	 * <P>
	 * Returns the thread that will run a generic <code>Runnable</code>
     * on a named thread with the service.
	 * </P>
	 */

    public Thread getThread(ThreadGroup tg, Runnable aRunner, String name)
        throws ServiceException, ServiceNoLongerAvailableException
    {
        try {
            // The default name is the client identity's text, "#", and the counter. For an
            // identity printing as "A", the first two are "A#0" and "A#1".
            if (name == null) {
                name = new StringBuffer().append(cid.toString()).append("#").append(threadCount).toString();
            }
            Thread thread = KernelThreadManager.getThread(tg, aRunner, name);
            // Incremented only after the kernel manager succeeds, so a failed call leaves the
            // number free for the next name.
            threadCount++;
            return thread;
            
        } catch (ManagerException me) {
            throw new ServiceException("Failed to get a thread from kernel thread manager", me);
        }
    }

	/**
	 * <P>
	 * Returns the thread that will run a thread of a controlled <code>Runnable</code>
     * on a controlled thread with the service.
	 * </P>
	 */
	
 	public Thread getThread(ThreadGroup tg, Runnable r, String name, Class tclass)
        throws ServiceException, ServiceNoLongerAvailableException
    {
        try {
            // The name is passed through unchanged, even when null, but the call still advances
            // the shared counter.
            Thread thread = KernelThreadManager.getThread(tg, r, name, tclass);
            threadCount++;
            return thread;
            
        } catch (ManagerException me) {
            throw new ServiceException("Failed to get thread from kernel thread manager", me);
        }
    }    
    
    /**
     * Returns the identity of the client for whom this client service handle
     * has been generated 
     */

    public ClientIdentity getClientIdentity() throws ServiceException {
        return cid;
    }

    /**
     * Returns the service key this client service handle represents
     */

    public ServiceKey getKey() throws ServiceException {
        return key;
    }
    
	/**
	 * <P>
	 * Returns the thread group that will contain all of the
	 * other threads for this particular client
     * </P>
	 */

    public ThreadGroup getThreadGroup(String name, ThreadGroup parent)
        throws ServiceException, 
               ServiceNoLongerAvailableException
    {
        try {
            if (name == null) {
                // Group names use their own counter, so a client's first thread and first group
                // can both end in "#0".
                name = new StringBuffer().append(cid.toString()).append("#").append(threadGroupCount).toString();
            }
            ThreadGroup threadGroup = KernelThreadManager.getThreadGroup(name, parent);
            threadGroupCount++;
            return threadGroup;
            
        } catch (ManagerException me) {
            throw new ServiceException("Failed to get a new thread group from kernel thread manager", me);
        } 
    }

    public void init() throws ServiceException { }    
    public void release() throws ServiceException { }
    
}
