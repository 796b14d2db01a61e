package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only session-timeout element of a vendor deployment descriptor.
 */
public interface SessionTimeout extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "session-timeout";

	public String getValue();
}
