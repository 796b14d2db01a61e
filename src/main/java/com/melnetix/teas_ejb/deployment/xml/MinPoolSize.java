/*
 * Declares the contract for a min-pool-size XML element that holds one text value and has no
 * attributes or child elements, both name arrays being empty, plus methods to write it as XML with
 * a chosen DOCTYPE and encoding.
 */
package com.melnetix.teas_ejb.deployment.xml;

public interface MinPoolSize extends java.io.Serializable {
	public final static java.lang.String ZEUS_XML_NAME = "min-pool-size";

	public final static java.lang.String[] ZEUS_ATTRIBUTES = new java.lang.String[0];

	public final static java.lang.String[] ZEUS_ELEMENTS = new java.lang.String[0];

	public java.lang.String getValue();

	public void setValue(java.lang.String newValue);

	public void marshal(java.io.File output) throws java.io.IOException;

	public void marshal(java.io.OutputStream output) throws java.io.IOException;

	public void marshal(java.io.Writer output) throws java.io.IOException;

	public void setDocType(String rootNodeName, String publicID, String systemID);

	public void setOutputEncoding(String encoding);
}
