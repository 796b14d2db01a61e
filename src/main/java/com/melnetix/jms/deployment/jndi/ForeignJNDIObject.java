package com.melnetix.jms.deployment.jndi;

import java.util.Properties;

/**
 * Describes a remote JNDI object that is exposed under a local JNDI name.
 */
public interface ForeignJNDIObject {	
    void setLocalJNDIName(java.lang.String localJNDIName) ;
    
	java.lang.String getLocalJNDIName() ;
	
	void setRemoteJNDIName(java.lang.String remoteJNDIName);
	
	java.lang.String getRemoteJNDIName() ;

    
    java.lang.String getInitialContextFactory() ;

    /**
     * Returns the String as the property of java.naming.provider.url
     * @return String as the property of java.naming.provider.url
     * @see javax.naming.Context#PROVIDER_URL
     */
    java.lang.String getConnectionURL() ;

    /**
     * Returns the additional JNDI properties as a String.
     */
    java.lang.String getJNDIProperties();
    
    /**
     *  Whether to update the object associated with the jndi name
     *
     */
    boolean isUpdate() ;
	
	
	/**
	 * JMSEntityReference.getJndiNameForInnerInstance matches stored wrappers to a descriptor with
	 * this equals, so it must compare by content.
	 */
	public boolean equals(Object obj) ;
	
	/**
	 * return the data in Hashtable that will be used to perform lookup
	 *
	 */
	Properties getEnviroment() ;
}
