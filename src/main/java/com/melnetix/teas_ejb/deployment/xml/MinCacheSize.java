package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only min-cache-size element of a vendor deployment descriptor.
 */
public interface MinCacheSize extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "min-cache-size";

	public String getValue();
}
