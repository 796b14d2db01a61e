package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only column-name element of a vendor deployment descriptor.
 */
public interface ColumnName extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "column-name";

	public String getValue();
}
