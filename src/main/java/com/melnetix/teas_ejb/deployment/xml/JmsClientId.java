package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only jms-client-id element of a vendor deployment descriptor.
 */
public interface JmsClientId extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "jms-client-id";

	public String getValue();
}
