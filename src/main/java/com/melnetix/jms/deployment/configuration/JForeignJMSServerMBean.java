/*
 * Management interface of a foreign JMS server: its name, its JNDI connection settings and the
 * destinations and connection factories registered under it. The connection settings are the
 * initial context factory, provider URL and JNDI properties string. JForeignJMSServer implements
 * it and keys both collections by entry name.
 */
package com.melnetix.jms.deployment.configuration;

public abstract interface JForeignJMSServerMBean {
	public abstract String[] getDestinationNames();

	public abstract JForeignJMSDestinationMBean[] getDestinations();

	public abstract JForeignJMSDestinationMBean getDestination(String name);

	/**
	 * In JForeignJMSServer the set methods merge into existing entries, and the remove methods
	 * work by name.
	 */
	public abstract void setDestinations(JForeignJMSDestinationMBean[] foreignDestinations);

	public abstract void addDestination(JForeignJMSDestinationMBean destination);

	public abstract void removeDestination(JForeignJMSDestinationMBean destination);

	public abstract String[] getConnectionFactoryNames();

	public abstract JForeignJMSConnectionFactoryMBean[] getConnectionFactories();

	public abstract JForeignJMSConnectionFactoryMBean getConnectionFactory(String name);

	public abstract void setConnectionFactories(JForeignJMSConnectionFactoryMBean[] foreignConnectionFactories);

	public abstract void addConnectionFactory(JForeignJMSConnectionFactoryMBean connectionFactory);

	public abstract void removeConnectionFactory(JForeignJMSConnectionFactoryMBean connectionFactory);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract void setInitialContextFactory(String initialContextFactory);

	public abstract String getInitialContextFactory();

	public abstract void setConnectionURL(String connectionURL);

	public abstract String getConnectionURL();

	/**
	 * The string holds ';'-separated key=value pairs, which destinations and connection factories
	 * parse into their environments.
	 */
	public abstract void setJndiProperties(String jndiProperties);

	public abstract String getJndiProperties();
}
