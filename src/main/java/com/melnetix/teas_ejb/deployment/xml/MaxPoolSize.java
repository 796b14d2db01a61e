package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only max-pool-size element of a vendor deployment descriptor.
 */
public interface MaxPoolSize extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "max-pool-size";

	public String getValue();
}
