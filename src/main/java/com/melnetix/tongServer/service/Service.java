/*
 * Base contract: each service reports its client identity and key.
 */
package com.melnetix.tongServer.service;

import com.melnetix.tongServer.ClientIdentity;

public interface Service {
	ClientIdentity getClientIdentity() throws ServiceException;
	ServiceKey getKey() throws ServiceException;
}
