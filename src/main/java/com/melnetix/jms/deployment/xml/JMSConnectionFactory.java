package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * The <code>JMSConnectionFactory</code> interface.
**/

public interface JMSConnectionFactory extends Serializable
{
    /**
     * This is the XML element name for this type, as used for the JMSConnectionFactory tag.
     */
    public static final String ZEUS_XML_NAME = "JMSConnectionFactory";
    /**
     * These are the attribute names this element carries, matching the Name and JNDIName accessors
     * below.
     */
    public static final String[] ZEUS_ATTRIBUTES = new String[] {
        "Name",
        "JNDIName"
    };
    /**
     * This is empty because the element has no child elements, only attributes.
     */
    public static final String[] ZEUS_ELEMENTS = new String[] {
    };
    //
    // Accessor methods
    //
    /**
     * Get the 'Name' attribute value.
     *
     * @return value
     */
    public String getName();
    /**
     * Set the 'Name' attribute value.
     *
     * @param name value
     */
    public void setName(String name);
    /**
     * Get the 'JNDIName' attribute value.
     *
     * @return value
     */
    public String getJNDIName();
    /**
     * Set the 'JNDIName' attribute value.
     *
     * @param JNDIName value
     */
    public void setJNDIName(String JNDIName);

    //
    // Utility methods
    //
    public void setDocType(String name, String pub, String def);
    public void setOutputEncoding(String enc);
    public void marshal(File file) throws IOException;
    public void marshal(OutputStream out) throws IOException;
    public void marshal(Writer wrt) throws IOException;
}
