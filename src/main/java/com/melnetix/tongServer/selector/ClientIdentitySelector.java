/*
 * Matches services whose client identity equals the one given at construction.
 */
package com.melnetix.tongServer.selector;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;

public class ClientIdentitySelector implements Selector {

	private ClientIdentity id = null;

	public ClientIdentitySelector(ClientIdentity id) {
		this.id = id;
	}

	public boolean isAMatch(Service service) throws ServiceException {
		// The stored identity's equals decides the match, compared against whatever the service
		// reports.
		return id.equals(service.getClientIdentity());
	}
}
