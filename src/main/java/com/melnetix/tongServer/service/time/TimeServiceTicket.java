package com.melnetix.tongServer.service.time;

/**
 * <P>
 * A ticket carrying a date, as handed out by
 * <code>TimeClientService</code>.
 * </P>
 */

public abstract class TimeServiceTicket { 	
	
	private long date;
	
	/**
	 * Returns the date this ticket carries
	 */
	public long getDate() { 
		return date; 
	}
    
	/**
	 * Sets the date this ticket carries
	 */	
    protected void setDate(long date) {
        // Protected, so only subclasses and this package can change the date.
        this.date = date;
    }
}
