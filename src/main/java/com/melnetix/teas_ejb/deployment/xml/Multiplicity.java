/*
 * Declares a multiplicity XML element that carries a text value and an id attribute, with no child
 * elements, plus marshal methods that write it to a file, stream or writer and setters for the
 * DOCTYPE and output encoding used when writing.
 */
package com.melnetix.teas_ejb.deployment.xml;

public abstract interface Multiplicity extends java.io.Serializable {
	public final static java.lang.String ZEUS_XML_NAME = "multiplicity";

	public final static java.lang.String[] ZEUS_ATTRIBUTES = new java.lang.String[] { "id" };

	public final static java.lang.String[] ZEUS_ELEMENTS = new java.lang.String[] {};

	public abstract java.lang.String getValue();

	public abstract void setValue(java.lang.String newValue);

	public abstract java.lang.String getId();

	public abstract void setId(java.lang.String newValue);

	public abstract void marshal(java.io.File output) throws java.io.IOException;

	public abstract void marshal(java.io.OutputStream output) throws java.io.IOException;

	public abstract void marshal(java.io.Writer output) throws java.io.IOException;

	public abstract void setDocType(String rootNodeName, String publicID, String systemID);

	public void setOutputEncoding(String encoding);
}
