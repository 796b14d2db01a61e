/*
 * Service that hands out a JNDI naming Context to its clients.
 */
package com.melnetix.tongServer.service;

import javax.naming.Context;

public interface NamingService extends Service {

	public Context getContext() throws ServiceException;
}
