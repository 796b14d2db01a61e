package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only is-strict element of a vendor deployment descriptor.
 */
public interface IsStrict extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "is-strict";

	public String getValue();
}
