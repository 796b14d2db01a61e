package com.melnetix.teas.dbm;

import com.melnetix.teas.service.Service;

import java.util.Properties;

import javax.naming.NamingException;

/**
 * Service that creates datasources from property sets and removes their naming bindings.
 */
public interface DataBaseService extends Service
{
	public void createDataSource( Properties props ) throws Exception;
	
	public void unbindDataSources() throws NamingException;
}
