package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only passivation-timeout element of a vendor deployment descriptor.
 */
public interface PassivationTimeout extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "passivation-timeout";

	public String getValue();
}
