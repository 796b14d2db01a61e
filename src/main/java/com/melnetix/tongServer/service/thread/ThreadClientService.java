/*
 * Declares how a client session obtains threads and thread groups; ThreadClientServiceImpl answers
 * each call through KernelThreadManager.
 */
package com.melnetix.tongServer.service.thread;

import com.melnetix.tongServer.service.ClientService;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

public interface ThreadClientService extends ClientService {
    
    /**
     * The implementation forwards this with a null group and a null name, so the name is built
     * from the client identity, "#" and the session's thread count.
     */
    public Thread getThread(Runnable aRunner)
        throws ServiceException, 
               ServiceNoLongerAvailableException;

    public Thread getThread(ThreadGroup tg, Runnable aRunner, String name)
        throws ServiceException,
               ServiceNoLongerAvailableException;

    public Thread getThread(ThreadGroup tg, Runnable r, String name, Class tclass)
        throws ServiceException, 
               ServiceNoLongerAvailableException; 

    public ThreadGroup getThreadGroup(String name, ThreadGroup parent)
        throws ServiceException, 
               ServiceNoLongerAvailableException;    
}
