package com.melnetix.tongServer.service.time;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

/**
 * <P>
 * This class represents the concrete service that corresponds to a client's 
 * session with the <code>TimeManager</code>.
 * </P>
 *
 * @see TimeManager
 */
public class TimeClientServiceImpl implements TimeClientService {
	
    private ClientIdentity cid = null;
    private ServiceKey key = null;
    /**
     * One-way flag: TimeManager sets it false at shutdown and it is never set back. After that,
     * time calls throw.
     */
    private boolean active = true;
	
    /**
     * Constructs an instance of this class based on a client identity and
     * service key
     */
	protected TimeClientServiceImpl(ClientIdentity cid, ServiceKey key) {
		this.cid = cid;
		this.key = key;
	}
	
	protected void shutdown() {
        active = false;	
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

    public void init() throws ServiceException { }    
    public void release() throws ServiceException { }
	
	/**
	 * <P>
	 * Returns the current system time as a raw long integer, representing
	 * time elapsed in milliseconds since January 1, 1970 00:00:00 GMT
	 * </P>
	 * <P>
	 * This information may also be obtained through the System.currentTimeMillis()
	 * method.
	 * </P>
	 */
	public long getDate() throws ServiceException, ServiceNoLongerAvailableException { 
		// Checked on every call, so a handle kept after shutdown fails instead of returning the
		// clock.
		if (!active) {
			throw new ServiceNoLongerAvailableException(this);
		}		
        return System.currentTimeMillis();
	}
	
	/**
	 * <P>
	 * Returns the current system time wrapped in a ticket.
	 * </P>
	 */
	public TimeServiceTicket getDateTicket() throws ServiceException, ServiceNoLongerAvailableException {
		if (!active) {
			throw new ServiceNoLongerAvailableException(this);
		}		
	    // The ticket's date is fixed at creation; each call returns a new ticket.
	    return new TimeServiceTicketImpl(getDate());
	}
	
	class TimeServiceTicketImpl extends TimeServiceTicket {
		/**
		 * Private, so tickets come only from getDateTicket, and their date is set exactly once
		 * here.
		 */
		private TimeServiceTicketImpl(long l) {
			super();
			setDate(l);
		}
	}
}
