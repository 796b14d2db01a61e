package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only max-beans-in-free-pool element of a vendor deployment descriptor.
 */
public interface MaxBeansInFreePool extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "max-beans-in-free-pool";

	public String getValue();
}
