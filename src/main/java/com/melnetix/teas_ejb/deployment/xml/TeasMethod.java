package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Binding for the teas-method element, which holds a method-name and a method-params child.
 */
public interface TeasMethod extends Serializable 
{
    public static final String ZEUS_XML_NAME = "teas-method";

    /**
     * Empty: teas-method carries no attributes.
     */
    public static final String[] ZEUS_ATTRIBUTES = 
    {
        
    };

    /**
     * Child element names, in the same order as the accessors below.
     */
    public static final String[] ZEUS_ELEMENTS = 
    {
        "method-name",
        "method-params",
    };

    public MethodName getMethodName();

    /**
     * 
     * @param value the method name
     */
    public void setMethodName(MethodName value);
    public MethodParams getMethodParams();

    /**
     * 
     * @param value the method params
     */
    public void setMethodParams(MethodParams value);
    /**
     * Write the XML data bound by this object to the specified file. 
     * The XML can subsequently be read back into memory using one of 
     * the <code>unmarshal</code> methods of the implementing class.
     *
     * @param out The file to write the XML representation to.
     */
    public void marshal(File out) throws IOException;

    /**
     * Write the XML data bound by this object to the specified stream. 
     * The XML can subsequently be read back into memory using one of 
     * the <code>unmarshal</code> methods of the implementing class.
     *
     * @param out The stream to write the XML representation to.
     */
    public void marshal(OutputStream out) throws IOException;

    /**
     * Write the XML data bound by this object to the specified Writer. 
     * The XML can subsequently be read back into memory using one of 
     * the <code>unmarshal</code> methods of the implementing class.
     *
     * @param out The Writer to write the XML representation to.
     */
    public void marshal(Writer out) throws IOException;

    /**
     * Sets the DOCTYPE line written at the head of the document by marshal.
     */
    public void setDocType(String rootName, String publicId, String systemId);
    
    public void setOutputEncoding(String encoding);
}
