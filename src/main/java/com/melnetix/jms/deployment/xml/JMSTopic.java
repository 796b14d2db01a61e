package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Contract for a JMSTopic element, which carries a single JNDIName attribute and no children.
 */
public interface JMSTopic extends Serializable
{
	public static final String ZEUS_XML_NAME = "JMSTopic";
	/**
	 * The attribute names this element reads and writes.
	 */
	public static final String [] ZEUS_ATTRIBUTES = {
		"JNDIName"
	};
	/**
	 * Empty because the element has no child elements.
	 */
	public static final String [] ZEUS_ELEMENTS = {
		// Node name list is empty
	};

	// For the jNDIName attribute
    /**
    * Get the "JNDIName" attribute. 	
    */

    public String getJNDIName();

    /**
    * Set the "JNDIName" attribute. 	
    */
    public void setJNDIName( String val);



    /**
    * The XML document corresponding to this tree is marshalled to the file 
    * specified by the arguemnt
    * @param _file The file object for writing the XML document 
    */
    public void marshal( File _file) throws IOException;	
    /**
    * The XML document corresponding to this tree is marshalled to the outputstream
    * specified by the arguemnt
    * @param _os The outputstream for writing the XML document 
    */
    public void marshal( OutputStream _os) throws IOException;	
    /**
    * The XML document corresponding to this tree is marshalled to the writer 
    * specified by the arguemnt
    * @param _writer The writer for writing the XML document 
    */
    public void marshal( Writer _writer) throws IOException;


    /**
    * Sets the documnet type tag for use in marshalling.
    * @param rootTag the string corresponding to the root element that follows the "DOCTYPE"
    * keyword
    */
    public void setDocType( String rootTag, String who, String where);

    /**
     * In JMSTopicImpl this sets only the encoding named in the XML header.
     */
    public void setOutputEncoding( String encoding);

}
