package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * <p>Java content class for query element declaration, with the elements
 * description, query-method, result-type-mapping and ejb-ql and the
 * attribute id.
 */
public interface Query extends Serializable {
  
  /**
   * XML name of this Java content interface.
   */
  public final static java.lang.String ZEUS_XML_NAME = "query";
  
  /**
   * Attribute names for this Java content class.
   */
  public final static java.lang.String[] ZEUS_ATTRIBUTES = {
        "id"};
  
  /**
   * Element names for this Java content class.
   */
  public final static java.lang.String[] ZEUS_ELEMENTS = {
        "description", "query-method", "result-type-mapping", "ejb-ql"};
  
    /**
     * Get the &quot;description&quot; element.
     *
     * @return The value of the field.
     * @see #setDescription
     * @see #ZEUS_ELEMENTS
     * @see Description
     */
    public Description getDescription();

    /**
     * Set the &quot;description&quot; element.
     *
     * @param value The new description value.
     * @see #getDescription
     * @see #ZEUS_ELEMENTS
     * @see Description
     */
    public void setDescription(Description value);

    /**
     * Get the &quot;query-method&quot; element.
     *
     * @return The value of the field.
     * @see #setQueryMethod
     * @see #ZEUS_ELEMENTS
     * @see QueryMethod
     */
    public QueryMethod getQueryMethod();

    /**
     * Set the &quot;query-method&quot; element.
     *
     * @param value The new query-method value.
     * @see #getQueryMethod
     * @see #ZEUS_ELEMENTS
     * @see QueryMethod
     */
    public void setQueryMethod(QueryMethod value);

    /**
     * Get the &quot;result-type-mapping&quot; element.
     *
     * @return The value of the field.
     * @see #setResultTypeMapping
     * @see #ZEUS_ELEMENTS
     * @see ResultTypeMapping
     */
    public ResultTypeMapping getResultTypeMapping();

    /**
     * Set the &quot;result-type-mapping&quot; element.
     *
     * @param value The new result-type-mapping value.
     * @see #getResultTypeMapping
     * @see #ZEUS_ELEMENTS
     * @see ResultTypeMapping
     */
    public void setResultTypeMapping(ResultTypeMapping value);

    /**
     * Get the &quot;ejb-ql&quot; element.
     *
     * @return The value of the field.
     * @see #setEjbQl
     * @see #ZEUS_ELEMENTS
     * @see EjbQl
     */
    public EjbQl getEjbQl();

    /**
     * Set the &quot;ejb-ql&quot; element.
     *
     * @param value The new ejb-ql value.
     * @see #getEjbQl
     * @see #ZEUS_ELEMENTS
     * @see EjbQl
     */
    public void setEjbQl(EjbQl value);

    /**
     * Get the &quot;id&quot; attribute.
     *
     * @return The value of the field.
     * @see #setId
     * @see #ZEUS_ATTRIBUTES
     */
    public java.lang.String getId();

    /**
     * Set the &quot;id&quot; attribute.
     *
     * @param value The new id value.
     * @see #getId
     * @see #ZEUS_ATTRIBUTES
     */
    public void setId(java.lang.String value);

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
