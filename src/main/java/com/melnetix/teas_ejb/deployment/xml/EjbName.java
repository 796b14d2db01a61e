package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only ejb-name element of a vendor deployment descriptor.
 */
public interface EjbName extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "ejb-name";

	public String getValue();
}
