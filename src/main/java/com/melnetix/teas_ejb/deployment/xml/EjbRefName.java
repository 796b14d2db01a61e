package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only ejb-ref-name element of a vendor deployment descriptor.
 */
public interface EjbRefName extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "ejb-ref-name";

	public String getValue();
}
