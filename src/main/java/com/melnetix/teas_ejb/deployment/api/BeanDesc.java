package com.melnetix.teas_ejb.deployment.api;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * What the container reads of one bean: names, classes, environment, references and transaction
 * attributes, from ejb-jar.xml and the bean's element of teas-ejb-jar.xml.
 * <p>
 * The wrappers made at deploy time are named after the bean: in the package of the home
 * interface, Teas&lt;ejb-name&gt;Home and Teas&lt;ejb-name&gt;LocalHome.
 */
public abstract class BeanDesc {

	String ejbName;
	String displayName;
	String jndiName;
	String runAsRole;
	Class ejbClass;
	Class homeClass;
	Class remoteClass;
	Class localHomeClass;
	Class localClass;
	boolean beanManagedTransaction;
	EnvEntryDesc[] envEntries;
	ResourceRefDesc[] resourceRefs;
	ResourceEnvRefDesc[] resourceEnvRefs;
	EjbRefDesc[] ejbRefs;
	EjbLocalRefDesc[] ejbLocalRefs;
	MethodDesc[] methods;
	DeploymentDesc deploymentDesc;

	public String getEjbName() {
		return ejbName;
	}

	/**
	 * The jndi-name of the bean's teas element, else its ejb-name.
	 */
	public String getJndiName() {
		return jndiName;
	}

	/**
	 * The name of the local home: the JNDI name followed by "_L"; null without a local home.
	 */
	public String getJndiLocalName() {
		return localHomeClass == null ? null : jndiName + "_L";
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * The role-name of security-identity/run-as, or null.
	 */
	public String getRunAsRole() {
		return runAsRole;
	}

	public Class getEjbClass() {
		return ejbClass;
	}

	public Class getHomeClass() {
		return homeClass;
	}

	public Class getRemoteClass() {
		return remoteClass;
	}

	public Class getLocalHomeClass() {
		return localHomeClass;
	}

	public Class getLocalClass() {
		return localClass;
	}

	public String getFullWrpHomeName() {
		return homeClass == null ? null : wrapperName(homeClass, "Home");
	}

	public String getFullWrpLocalHomeName() {
		return localHomeClass == null ? null : wrapperName(localHomeClass, "LocalHome");
	}

	private String wrapperName(Class home, String suffix) {
		String pkg = home.getName().substring(0, home.getName().lastIndexOf('.') + 1);
		return pkg + "Teas" + ejbName.replaceAll("[^A-Za-z0-9_$]", "_") + suffix;
	}

	/**
	 * The class the container instantiates: the ejb-class, which a CMP descriptor replaces by the
	 * derived class made at deploy time.
	 */
	public String getFullDerivedBeanName() {
		return ejbClass.getName();
	}

	/**
	 * The env-entries named ejb10-properties/x, as properties x.
	 */
	public Properties getEjb10Environment() {
		Properties props = new Properties();
		for (int i = 0; i < envEntries.length; i++) {
			if (envEntries[i].getName().startsWith("ejb10-properties/")) {
				props.put(envEntries[i].getName().substring(17), envEntries[i].getValue());
			}
		}
		return props;
	}

	public EnvEntryDesc[] getEnvEntryDesc() {
		return envEntries;
	}

	public ResourceRefDesc[] getResourceRefDesc() {
		return resourceRefs;
	}

	public ResourceEnvRefDesc[] getResourceEnvRefDesc() {
		return resourceEnvRefs;
	}

	public EjbRefDesc[] getEjbRefDesc() {
		return ejbRefs;
	}

	public EjbLocalRefDesc[] getEjbLocalRefDesc() {
		return ejbLocalRefs;
	}

	public DeploymentDesc getDeploymentDesc() {
		return deploymentDesc;
	}

	/**
	 * True when transaction-type is Bean.
	 */
	public boolean isBeanManagedTransaction() {
		return beanManagedTransaction;
	}

	/**
	 * The transaction attribute of m (a MethodDesc code) from the most specific container-transaction
	 * method naming it: name and parameters, then name, then "*". Required when none names it, and
	 * TX_NOT_SET for a bean-managed transaction.
	 */
	public int getMethodTxAttribute(Method m) {
		if (beanManagedTransaction) {
			return MethodDesc.TX_NOT_SET;
		}
		int best = 0;
		int txAttribute = MethodDesc.TX_REQUIRED;
		for (int i = 0; i < methods.length; i++) {
			int match = methods[i].match(m);
			if (match > best) {
				best = match;
				txAttribute = methods[i].getTxAttribute();
			}
		}
		return txAttribute;
	}
}
