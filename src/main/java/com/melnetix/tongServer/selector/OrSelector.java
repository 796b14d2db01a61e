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

	public boolean isAMatch(Service value) throws ServiceException {
		// Short-circuits: the right selector is evaluated only when the left does not match.
		if (left.isAMatch(value)) return true;
		if (right.isAMatch(value)) return true;
		return false;
	}
}
