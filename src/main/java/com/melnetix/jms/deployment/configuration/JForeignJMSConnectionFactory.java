/*
 * Wraps an XML-bound ForeignJMSConnectionFactory so that a management interface can edit it, and
 * tracks whether anything has changed. Each setter compares the new value against a private cached
 * copy, writes it through to the wrapped object and raises isUpdate on a change. The getters read
 * from the wrapped object instead of the cache. The JNDI environment is rebuilt on every
 * getEnviroment call from the linked JForeignJMSServerMBean, so setJMSServer must be called before
 * getEnviroment, isUpdate, equals, hashCode or toString.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.xml.ForeignJMSConnectionFactory;

import java.io.Serializable;
import java.util.Properties;
import java.util.StringTokenizer;

public final class JForeignJMSConnectionFactory implements JForeignJMSConnectionFactoryMBean,
		Serializable {
	/**
	 * Last-set values cached for change detection; only the setters write them. They start null
	 * even when the wrapped object already holds a value, so the first non-null set always counts
	 * as a change.
	 */
	private String localJNDIName = null;
	private String remoteJNDIName = null;
	private String userName = null;
	private String password = null;
	private String name = null;
	/**
	 * Last environment seen by getEnviroment. It starts as an empty Properties, and a rebuilt
	 * environment is either null or has at least two entries, so the first getEnviroment call
	 * always raises isUpdate.
	 */
	private Properties enviroment = null;
	private JForeignJMSServerMBean serverInfo = null;

	private ForeignJMSConnectionFactory m_ForeignJMSConnectionFactory = null;

	/**
	 * Every write to this flag in the class sets it to true; nothing here clears it.
	 */
	private boolean isUpdate = false;

	/**
	 * A null name keeps the name already held by cfg; otherwise the given name overwrites cfg's
	 * name.
	 */
	public JForeignJMSConnectionFactory(String name, ForeignJMSConnectionFactory cfg) {
		this.m_ForeignJMSConnectionFactory = cfg;
		if (name == null)
			this.name = this.m_ForeignJMSConnectionFactory.getName();
		else {
			this.name = name;
			this.m_ForeignJMSConnectionFactory.setName(name);
		}
		this.enviroment = new Properties();
	}

	public ForeignJMSConnectionFactory getForeignJMSConnectionFactory() {
		return this.m_ForeignJMSConnectionFactory;
	}

	public void setLocalJNDIName(String localJNDIName) {
		// A change is null to non-null or any differing value, and that includes a non-null value
		// replaced by null. Setting the same value twice in a row does nothing.
		if (((this.localJNDIName == null) && (localJNDIName != null))
				|| ((this.localJNDIName != null) && (!this.localJNDIName.equals(localJNDIName)))) {
			this.isUpdate = true;
			this.localJNDIName = localJNDIName;
			this.m_ForeignJMSConnectionFactory.setLocalJNDIName(localJNDIName);
		}
	}

	public String getLocalJNDIName() {
		return this.m_ForeignJMSConnectionFactory.getLocalJNDIName();
	}

	public void setRemoteJNDIName(String remoteJNDIName) {
		if (((this.remoteJNDIName == null) && (remoteJNDIName != null))
				|| ((this.remoteJNDIName != null) && (!this.remoteJNDIName.equals(remoteJNDIName)))) {
			this.isUpdate = true;
			this.remoteJNDIName = remoteJNDIName;
			this.m_ForeignJMSConnectionFactory.setRemoteJNDIName(remoteJNDIName);
		}
	}

	public String getRemoteJNDIName() {
		return this.m_ForeignJMSConnectionFactory.getRemoteJNDIName();
	}

	public String getName() {
		return this.m_ForeignJMSConnectionFactory.getName();
	}

	public void setJMSServer(JForeignJMSServerMBean serverInfo) {
		this.serverInfo = serverInfo;
	}

	public JForeignJMSServerMBean getJMSServer() {
		return this.serverInfo;
	}

	public void setUsername(String userName) {
		if (((this.userName == null) && (userName != null))
				|| ((this.userName != null) && (!this.userName.equals(userName)))) {
			this.isUpdate = true;
			this.m_ForeignJMSConnectionFactory.setUserName(userName);
			this.userName = userName;
		}
	}

	public String getUsername() {
		return this.m_ForeignJMSConnectionFactory.getUserName();
	}

	public void setPassword(String password) {
		if (((this.password == null) && (password != null))
				|| ((this.password != null) && (!this.password.equals(password)))) {
			this.isUpdate = true;
			this.m_ForeignJMSConnectionFactory.setPassword(password);
			this.password = password;
		}
	}

	public String getPassword() {
		return this.m_ForeignJMSConnectionFactory.getPassword();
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
		// The environment is rebuilt first, so that changes to the server's JNDI settings since
		// the last call are reflected in the flag.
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
		// The initial context factory and the provider URL must both be non-blank. With only one
		// of them, the whole environment is null and the JNDI properties and credentials are
		// skipped.
		if (enviroment.size() < 2)
			enviroment = null;
		else {
			String jndiProperties = getJNDIProperties();
			if (jndiProperties != null) {
				// Entries are separated by ';' and split on '='. A pair is kept only when it
				// splits into exactly two tokens, so "a=1;b;c=2=3" adds only a=1. Later keys
				// overwrite earlier ones, including the two set above.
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

			// A null password becomes "".
			if (getUsername() != null) {
				// Credentials are added only when a user name is set, and they overwrite any
				// principal or credentials given in the JNDI properties string.
				enviroment.put("java.naming.security.principal", getUsername());

				enviroment.put("java.naming.security.credentials",
						(getPassword() == null) ? "" : getPassword());
			}
		}

		// The cache is replaced only when Properties.equals reports a difference; after a change,
		// the returned object is the cached one itself.
		if (((this.enviroment == null) && (enviroment != null))
				|| ((this.enviroment != null) && (!this.enviroment.equals(enviroment)))) {
			this.isUpdate = true;
			this.enviroment = enviroment;
		}
		return enviroment;
	}

	/**
	 * Equality is by the full description, which rebuilds the environment, so comparing two
	 * objects can set isUpdate.
	 */
	public boolean equals(Object obj) {
		if ((obj instanceof JForeignJMSConnectionFactory)) {
			// Credentials take part in the comparison, because describe(false) leaves them
			// unmasked.
			if (describe(false).equals(((JForeignJMSConnectionFactory) obj).describe(false)))
				return true;
		}
		return false;
	}

	public int hashCode() {
		// Uses the same unmasked description as equals, so equal objects hash alike. The hash
		// changes whenever names, server settings or credentials change.
		return describe(false).hashCode();
	}

	public String toString() {
		// Shows the credentials as "****".
		return describe(true);
	}

	private String describe(boolean hideCredentials) {
		Properties env = getEnviroment();
		if (hideCredentials && (env != null) && env.containsKey("java.naming.security.credentials")) {
			// The clone keeps the mask out of the cached environment, which after a change is the
			// same object that getEnviroment returned.
			env = (Properties) env.clone();
			env.put("java.naming.security.credentials", "****");
		}
		return "[server=" + getJMSServer().getName() + " name=" + getName() + " localJndiName="
				+ getLocalJNDIName() + " remoteJndiName=" + getRemoteJNDIName() + " enviroment="
				+ env + "]";
	}
}
