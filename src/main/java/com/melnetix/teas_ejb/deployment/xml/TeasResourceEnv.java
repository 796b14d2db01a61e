package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-resource-env element: the JNDI name a resource-env-ref of the bean is linked to.
 */
public interface TeasResourceEnv extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "teas-resource-env";

	/** The text of the resource-env-ref-name child, or null. */
	public String getResourceEnvRefName();

	public JndiName getJndiName();
}
