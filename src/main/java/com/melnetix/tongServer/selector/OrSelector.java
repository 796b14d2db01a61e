/*
 * Combines two selectors so a service matches when either one matches.
 */
package com.melnetix.tongServer.selector;

import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;

public class OrSelector implements Selector {

	private Selector left = null;
	private Selector right = null;

	public OrSelector( Selector leftSelector, Selector rightSelector ) {
		left = leftSelector;
		right = rightSelector;
	}

	public boolean isAMatch(Service service) throws ServiceException {
		// Short-circuits: when the left selector accepts, the right one is never evaluated.
		if (left.isAMatch(service)) return true;
		if (right.isAMatch(service)) return true;
		return false;
	}
}
