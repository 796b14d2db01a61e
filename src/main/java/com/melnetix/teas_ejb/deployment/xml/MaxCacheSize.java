package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only max-cache-size element of a vendor deployment descriptor.
 */
public interface MaxCacheSize extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "max-cache-size";

	public String getValue();
}
