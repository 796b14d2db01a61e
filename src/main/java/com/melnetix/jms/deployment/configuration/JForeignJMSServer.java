/*
 * Wraps an XML-bound ForeignJMSServer and holds the destinations and connection factories that
 * belong to it, each keyed by its getName() value. The property setters write through to the
 * wrapped object and the getters read back from it, so they need an instance built with the
 * one-argument constructor. Destinations and connection factories linked to a server read its
 * initial context factory, provider URL and JNDI properties string when they build their JNDI
 * environments.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.xml.ForeignJMSServer;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

public final class JForeignJMSServer implements JForeignJMSServerMBean, Serializable {
	private String jndiProperties = null;
	private String name = null;
	private String initialContextFactory = null;
	private String connectionURL = null;
	/**
	 * Keyed by entry name. Putting an entry whose name is already present replaces the earlier
	 * entry, and a null name makes Hashtable throw NullPointerException.
	 */
	private Hashtable destinations = new Hashtable();
	private Hashtable connectionFactories = new Hashtable();

	private ForeignJMSServer m_ForeignJMSServer = null;

	/**
	 * Leaves the wrapped server null: the collection methods still work, but the property
	 * accessors need a wrapped server.
	 */
	public JForeignJMSServer() {
	}

	public JForeignJMSServer(ForeignJMSServer serverInfo) {
		this.m_ForeignJMSServer = serverInfo;
	}

	public ForeignJMSServer getForeignJMSServer() {
		return this.m_ForeignJMSServer;
	}

	/**
	 * The array follows the Hashtable's enumeration order, not insertion order; an empty table
	 * gives an empty array.
	 */
	public String[] getDestinationNames() {
		int size = this.destinations.size();
		String[] names = new String[size];
		Enumeration e = this.destinations.keys();
		for (int i = 0; i < size; i++) {
			names[i] = ((String) e.nextElement());
		}

		return names;
	}

	/**
	 * Same ordering rule as getDestinationNames.
	 */
	public JForeignJMSDestinationMBean[] getDestinations() {
		int size = this.destinations.size();
		JForeignJMSDestinationMBean[] foreignDestinations = new JForeignJMSDestinationMBean[size];
		Enumeration e = this.destinations.elements();
		for (int i = 0; i < size; i++) {
			foreignDestinations[i] = ((JForeignJMSDestinationMBean) e.nextElement());
		}

		return foreignDestinations;
	}

	public JForeignJMSDestinationMBean getDestination(String name) {
		return ((JForeignJMSDestinationMBean) this.destinations.get(name));
	}

	/**
	 * Merges into the existing entries without clearing them; entries with the same name are
	 * replaced.
	 */
	public void setDestinations(JForeignJMSDestinationMBean[] foreignDestinations) {
		for (int i = 0; i < foreignDestinations.length; i++)
			this.destinations.put(foreignDestinations[i].getName(), foreignDestinations[i]);
	}

	public void addDestination(JForeignJMSDestinationMBean destination) {
		this.destinations.put(destination.getName(), destination);
	}

	/**
	 * Removal is by name, so it drops whatever entry currently holds that name, even if it is a
	 * different object.
	 */
	public void removeDestination(JForeignJMSDestinationMBean destination) {
		this.destinations.remove(destination.getName());
	}

	public String[] getConnectionFactoryNames() {
		int size = this.connectionFactories.size();
		String[] names = new String[size];
		Enumeration e = this.connectionFactories.keys();
		for (int i = 0; i < size; i++) {
			names[i] = ((String) e.nextElement());
		}

		return names;
	}

	public JForeignJMSConnectionFactoryMBean[] getConnectionFactories() {
		int size = this.connectionFactories.size();
		JForeignJMSConnectionFactoryMBean[] foreignConnectionFactories = new JForeignJMSConnectionFactoryMBean[size];
		Enumeration e = this.connectionFactories.elements();
		for (int i = 0; i < size; i++) {
			foreignConnectionFactories[i] = ((JForeignJMSConnectionFactoryMBean) e.nextElement());
		}

		return foreignConnectionFactories;
	}

	public JForeignJMSConnectionFactoryMBean getConnectionFactory(String name) {
		return ((JForeignJMSConnectionFactoryMBean) this.connectionFactories.get(name));
	}

	/**
	 * Merges like setDestinations: existing entries stay, and entries with the same name are
	 * replaced.
	 */
	public void setConnectionFactories(JForeignJMSConnectionFactoryMBean[] foreignConnectionfactories) {
		for (int i = 0; i < foreignConnectionfactories.length; i++)
			this.connectionFactories.put(foreignConnectionfactories[i].getName(),
					foreignConnectionfactories[i]);
	}

	public void addConnectionFactory(JForeignJMSConnectionFactoryMBean connectionFactory) {
		this.connectionFactories.put(connectionFactory.getName(),
				connectionFactory);
	}

	/**
	 * Removes by name, like removeDestination.
	 */
	public void removeConnectionFactory(JForeignJMSConnectionFactoryMBean connectionFactory) {
		this.connectionFactories.remove(connectionFactory.getName());
	}

	/**
	 * Stores the value and writes it through; getInitialContextFactory reads it back from the
	 * wrapped server.
	 */
	public void setInitialContextFactory(String initialContextFactory) {
		this.initialContextFactory = initialContextFactory;
		this.m_ForeignJMSServer.setInitialContextFactory(initialContextFactory);
	}

	public String getInitialContextFactory() {
		return this.m_ForeignJMSServer.getInitialContextFactory();
	}

	public void setConnectionURL(String connectionURL) {
		this.connectionURL = connectionURL;
		this.m_ForeignJMSServer.setConnectionURL(connectionURL);
	}

	public String getConnectionURL() {
		return this.m_ForeignJMSServer.getConnectionURL();
	}

	public void setJndiProperties(String jndiProperties) {
		this.jndiProperties = jndiProperties;
		this.m_ForeignJMSServer.setJNDIProperties(jndiProperties);
	}

	public String getJndiProperties() {
		return this.m_ForeignJMSServer.getJNDIProperties();
	}

	public String getName() {
		return this.m_ForeignJMSServer.getName();
	}

	public void setName(String name) {
		this.name = name;
		this.m_ForeignJMSServer.setName(name);
	}
}
