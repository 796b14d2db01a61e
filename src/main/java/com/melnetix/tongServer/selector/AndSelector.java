/*
 * Combines two selectors so a service matches only when both match.
 */
package com.melnetix.tongServer.selector;

import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;

public class AndSelector implements Selector {

	private Selector left = null;
	private Selector right = null;

	public AndSelector( Selector leftSelector, Selector rightSelector ) {
		left = leftSelector;
		right = rightSelector;
	}

	public boolean isAMatch(Service service) throws ServiceException {
		// Short-circuits: when the left selector rejects the service, the right one is never
		// asked.
		if ( !left.isAMatch(service) ) return false;
		if ( !right.isAMatch(service) ) return false;
		return true;
	}
}
