package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * <p>Java content class for provider-url element declaration.
 * <pre>
 * &lt;xs:element name="provider-url" type="xs:string"/&gt;
 * </pre>
 */
public interface ProviderUrl extends Serializable {
  
  /**
   * XML name of this Java content interface.
   */
  public final static java.lang.String ZEUS_XML_NAME = "provider-url";
  
  /**
   * Attribute names for this Java content class.
   */
  public final static java.lang.String[] ZEUS_ATTRIBUTES = new java.lang.String[0];
  
  /**
   * Element names for this Java content class.
   */
  public final static java.lang.String[] ZEUS_ELEMENTS = new java.lang.String[0];
  
    /**
     * Get current active value
     *
     * @return the current value
     */
    public String getValue();

    /**
     * Set current active value
     *
     * @param value the new value
     */
    public void setValue(String value);

    /**
     * Marshalles the class to the given File.
     *
     * @param file File object to write the XML representation to.
     *
     * @exception IOException
     */
    public void marshal(File file)
        throws IOException;

    /**
     * Marshalles the class to the given OutputStream.
     *
     * @param stream OutpuStream to write the XML representation to;
     *
     * @exception IOException
     */
    public void marshal(OutputStream stream)
        throws IOException;

    /**
     * Marshalles the class to the given Writer.
     *
     * @param writer Writer to write the XML representation to.
     *
     * @exception IOException
     */
    public void marshal(Writer writer)
        throws IOException;

    /**
     * Sets the doctype of the XML representation.
     *
     * @param rootElementName The name of the root element in the XML document.
     * @param publicId The public Id of the DTD
     * @param systemId The system Id of the DTD
     */
    public void setDocType(
        String rootElementName,
        String publicId,
        String systemId);

    /**
     * Sets the XML Output encoding
     *
     * @param outputEncoding The XML Output encoding
     */
    public void setOutputEncoding(String outputEncoding);

}
