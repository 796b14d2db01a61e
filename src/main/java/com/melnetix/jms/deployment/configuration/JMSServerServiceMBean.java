/*
 * Management operations of the JMS server service: list the foreign servers, create or remove an
 * object given its server, object type and JNDI name, and save the configuration after changes.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.exception.JMSConfigurationException;

public abstract interface JMSServerServiceMBean {
	public abstract JForeignJMSServerMBean[] getForeignJMSServers();

	public abstract void createJMSMBean(String foreignJMSServer, String objectType,
			String jndiName) throws JMSConfigurationException;

	public abstract void removeJMSMBean(String foreignJMSServer, String objectType,
			String jndiName) throws JMSConfigurationException;

	public abstract void notifyUpdate() throws JMSConfigurationException;
}
