package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only jndi-name element of a vendor deployment descriptor.
 */
public interface JndiName extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "jndi-name";

	public String getValue();
}
