package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only shared element of a vendor deployment descriptor.
 */
public interface Shared extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "shared";

	public String getValue();
}
