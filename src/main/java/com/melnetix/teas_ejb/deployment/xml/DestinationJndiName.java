package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only destination-jndi-name element of a vendor deployment descriptor.
 */
public interface DestinationJndiName extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "destination-jndi-name";

	public String getValue();
}
