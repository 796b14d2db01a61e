package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * The <code>initial-context-factory</code> deployment descriptor element.
 */
public interface InitialContextFactory
    extends Serializable {

    /**
     * Element name written by marshal and matched by the implementation's startElement.
     */
    String ZEUS_XML_NAME = "initial-context-factory";

    /**
     * Empty because this element carries no attributes.
     */
    public static final String[] ZEUS_ATTRIBUTES = {  };

    /**
     * Empty because this element has no child elements, so its whole content is the single text
     * value below.
     */
    public static final String[] ZEUS_ELEMENTS = {  };

    String getValue();

    void setValue(String value);

    /**
     * Takes the data in the <code>InitialContextFactory</code> instance and produces an XML representation.
     * This is simply a wrapper around {@link #marshal(java.io.Writer)}.
     *
     * @param file This is the java.io.File that will contain the XML document.
     * @exception java.io.IOException Thrown on I/O errors.
     */
    public void marshal(File file) throws IOException;

    /**
     * Takes the data in the <code>InitialContextFactory</code> instance and produces an XML representation.
     * This is simply a wrapper around {@link #marshal(java.io.Writer)}.
     *
     * @param out This is the java.io.OutputStream that will contain the XML document.
     * @exception java.io.IOException Thrown on I/O errors.
     */
    public void marshal(OutputStream out) throws IOException;

    /**
     * Takes the data in the <code>InitialContextFactory</code> instance and produces an XML representation.
     *
     * @param writer This is the java.io.Writer that will contain the XML document.
     * @exception java.io.IOException Thrown on I/O errors.
     */
    public void marshal(Writer writer) throws IOException;

    /**
     * Sets the DOCTYPE string in the XML document. Use of this method is optional.
     *
     * @param name  This is name of the DOCTYPE.
     * @param publicId  This is the public ID of the DOCTYPE string.
     * @param systemId  This is the system ID of the DOCTYPE string.
     */
    public void setDocType(String name, String publicId, String systemId);

    /**
     * Sets the output encoding declared when the XML document is marshalled.
     */
    public void setOutputEncoding(String encoding);

}
