package com.melnetix.tongServer.service.time;

import com.melnetix.tongServer.service.ClientService;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

/**
 * <P>
 * Represents the basic functionality of a Time Client Service Handle.
 * Instances of this interface, generated and managed by instances of
 * <code>TimeManager</code>, serve as an extension layer by which
 * clients can execute functionality corresponding to the internal idea
 * of a Time Client Service.
 * </P>
 *
 * @see TimeManager
 * @see                           com.melnetix.tongServer.service.ClientService

 */

public interface TimeClientService extends ClientService {
	
	/**
     * Returns the current system date as a raw long integer, representing
     * time elapsed in milliseconds since January 1, 1970 00:00:00 GMT 
     */
    public long getDate() throws ServiceException, ServiceNoLongerAvailableException;
	
	/**
	 * Returns a TimeServiceTicket object that stores the current system
     * date.  This ticket's date cannot be manually altered.
	 */
	public TimeServiceTicket getDateTicket() throws ServiceException, ServiceNoLongerAvailableException;	
}
