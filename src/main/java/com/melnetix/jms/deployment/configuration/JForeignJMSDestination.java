/*
 * Applies the same write-through and change tracking as JForeignJMSConnectionFactory, but for a
 * ForeignJMSDestination and without user name or password. Setters compare against private cached
 * values, write through and raise isUpdate; getters read the wrapped object. getEnviroment
 * rebuilds the JNDI environment from the linked JForeignJMSServerMBean. toString, equals and
 * hashCode all go through it, so setJMSServer must be called first, and any of these calls can
 * raise isUpdate.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.xml.ForeignJMSDestination;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

public final class JForeignJMSDestination implements JForeignJMSDestinationMBean, Serializable {
	private String localJNDIName = null;
	private String remoteJNDIName = null;
	private String name = null;
	private JForeignJMSServerMBean serverInfo = null;
	private ForeignJMSDestination m_ForeignJMSDestination = null;
	/**
	 * Only ever set to true in this class.
	 */
	private boolean isUpdate = false;
	/**
	 * Starts empty, while a rebuilt environment is either null or non-empty, so the first
	 * getEnviroment call always raises isUpdate.
	 */
	private Properties enviroment = null;

	public JForeignJMSDestination(String name, ForeignJMSDestination foreignJMSDestination) {
		this.m_ForeignJMSDestination = foreignJMSDestination;
		// A null name keeps the wrapped object's name; otherwise the given name is written into
		// it.
		if (name == null)
			this.name = this.m_ForeignJMSDestination.getName();
		else {
			this.name = name;
			this.m_ForeignJMSDestination.setName(name);
		}
		this.enviroment = new Properties();
	}

	public ForeignJMSDestination getForeignJMSDestination() {
		return this.m_ForeignJMSDestination;
	}

	public void setLocalJNDIName(String localJNDIName) {
		// A change is null to non-null or any differing value, including a non-null value replaced
		// by null.
		if (((this.localJNDIName == null) && (localJNDIName != null))
				|| ((this.localJNDIName != null) && (!this.localJNDIName.equals(localJNDIName)))) {
			this.isUpdate = true;
			this.m_ForeignJMSDestination.setLocalJNDIName(localJNDIName);
			this.localJNDIName = localJNDIName;
		}
	}

	public String getLocalJNDIName() {
		return this.m_ForeignJMSDestination.getLocalJNDIName();
	}

	public void setRemoteJNDIName(String remoteJNDIName) {
		if (((this.remoteJNDIName == null) && (remoteJNDIName != null))
				|| ((this.remoteJNDIName != null) && (!this.remoteJNDIName.equals(remoteJNDIName)))) {
			this.isUpdate = true;
			this.remoteJNDIName = remoteJNDIName;
			this.m_ForeignJMSDestination.setRemoteJNDIName(remoteJNDIName);
		}
	}

	public String getRemoteJNDIName() {
		return this.m_ForeignJMSDestination.getRemoteJNDIName();
	}

	public String getName() {
		return this.m_ForeignJMSDestination.getName();
	}

	public void setJMSServer(JForeignJMSServerMBean serverInfo) {
		this.serverInfo = serverInfo;
	}

	public JForeignJMSServerMBean getJMSServer() {
		return this.serverInfo;
	}

	public String getInitialContextFactory() {
		return this.serverInfo.getInitialContextFactory();
	}

	public String getConnectionURL() {
		return this.serverInfo.getConnectionURL();
	}

	public String getJNDIProperties() {
		return this.serverInfo.getJndiProperties();
	}

	public boolean isUpdate() {
		getEnviroment();
		return this.isUpdate;
	}

	public Properties getEnviroment() {
		Properties enviroment = new Properties();
		String initialContext = getInitialContextFactory();
		if ((initialContext != null) && (initialContext.trim().length() != 0)) {
			enviroment.put("java.naming.factory.initial", initialContext);
		}

		String connectionURL = getConnectionURL();
		if ((connectionURL != null) && (connectionURL.trim().length() != 0)) {
			enviroment.put("java.naming.provider.url", connectionURL);
		}

		// One non-blank entry is enough here: with only a provider URL the environment is still
		// built and the JNDI properties are added to it.
		if (enviroment.size() == 0)
			enviroment = null;
		else {
			String jndiProperties = getJNDIProperties();
			if (jndiProperties != null) {
				// Pairs are separated by ';', and each is kept only if '=' splits it into exactly
				// two tokens. No credentials are added for destinations.
				StringTokenizer st = new StringTokenizer(jndiProperties, ";");
				while (st.hasMoreTokens()) {
					String pair = st.nextToken();
					StringTokenizer subToken = new StringTokenizer(pair, "=");

					if (subToken.countTokens() == 2) {
						enviroment.put(subToken.nextToken(),

						subToken.nextToken());
					}
				}
			}

		}

		// After a change, the returned object is the cached one itself.
		if (((this.enviroment == null) && (enviroment != null))
				|| ((this.enviroment != null) && (!this.enviroment.equals(enviroment)))) {
			this.isUpdate = true;
			this.enviroment = enviroment;
		}
		return enviroment;
	}

	public boolean equals(Object obj) {
		if ((obj instanceof JForeignJMSDestination)) {
			// Compares full descriptions, including the environment, so two destinations with the
			// same names differ when their servers' JNDI settings differ. Both toString calls
			// rebuild environments and can raise isUpdate.
			if (toString().equals(obj.toString()))
				return true;
		}
		return false;
	}

	public int hashCode() {
		// Uses the same description as equals, so equal destinations hash alike.
		return toString().hashCode();
	}

	public String toString() {
		return "[server=" + getJMSServer().getName() + " name=" + getName() + " localJndiName="
				+ getLocalJNDIName() + " remoteJndiName=" + getRemoteJNDIName() + " enviroment="
				+ getEnviroment() + "]";
	}
}
