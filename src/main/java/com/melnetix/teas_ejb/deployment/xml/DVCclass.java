package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only DVCclass element of a vendor deployment descriptor.
 */
public interface DVCclass extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "DVCclass";

	public String getValue();
}
