/*
 * Management view of a foreign JMS connection factory: its local and remote JNDI names, user name
 * and password, name, and the foreign server it belongs to. It is implemented by
 * JForeignJMSConnectionFactory.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.jndi.ForeignJNDIObject;

public abstract interface JForeignJMSConnectionFactoryMBean extends ForeignJNDIObject {
	public abstract void setLocalJNDIName(String localJNDIName);

	public abstract String getLocalJNDIName();

	public abstract void setRemoteJNDIName(String remoteJNDIName);

	public abstract String getRemoteJNDIName();

	public abstract void setUsername(String userName);

	public abstract String getUsername();

	public abstract void setPassword(String password);

	public abstract String getPassword();

	public abstract String getName();

	public abstract void setJMSServer(JForeignJMSServerMBean serverInfo);

	public abstract JForeignJMSServerMBean getJMSServer();
}
