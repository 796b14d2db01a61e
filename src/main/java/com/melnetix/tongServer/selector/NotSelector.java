/*
 * Inverts another selector, matching exactly the services that it rejects.
 */
package com.melnetix.tongServer.selector;

import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;

public class NotSelector implements Selector {

	private Selector child = null;

	public NotSelector( Selector child ) {
		this.child = child;
	}

	public boolean isAMatch(Service service) throws ServiceException {
		return !child.isAMatch(service);
	}
}
