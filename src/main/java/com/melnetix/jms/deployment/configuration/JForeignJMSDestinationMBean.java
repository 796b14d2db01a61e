/*
 * Management view of a foreign JMS destination: its local and remote JNDI names, its name, and the
 * foreign server it is linked to. It is implemented by JForeignJMSDestination.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.jndi.ForeignJNDIObject;

public abstract interface JForeignJMSDestinationMBean extends ForeignJNDIObject {
	public abstract void setLocalJNDIName(String localJNDIName);

	public abstract String getLocalJNDIName();

	public abstract void setRemoteJNDIName(String remoteJNDIName);

	public abstract String getRemoteJNDIName();

	public abstract String getName();

	public abstract void setJMSServer(JForeignJMSServerMBean serverInfo);

	public abstract JForeignJMSServerMBean getJMSServer();
}
