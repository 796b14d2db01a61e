package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only primkey-field element of a vendor deployment descriptor.
 */
public interface PrimkeyField extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "primkey-field";

	public String getValue();
}
