/*
 * Service with explicit init and release steps around its use.
 */
package com.melnetix.tongServer.service;

public interface ClientService extends Service {
	void init() throws ServiceException;
	void release() throws ServiceException;
}
