package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * Contract for a JMSServer element. It holds a single InternalJMSServer child through one getter
 * and setter, and any number of ForeignJMSServer children kept in a List.
 */
public interface JMSServer extends Serializable
{
	public static final String ZEUS_XML_NAME = "JMSServer";
	/**
	 * JMSServer has no attributes of its own; all its content lies in child elements.
	 */
	public static final String [] ZEUS_ATTRIBUTES = {
		// There are no attributes
	};
	/**
	 * Names of the child elements this node handles, one for each kind of accessor below.
	 */
	public static final String [] ZEUS_ELEMENTS = {
		"InternalJMSServer",
		"ForeignJMSServer"
	};

	// For internal jmsServer node
    /**
    * Get the "InternalJMSServer" node. 	
    */
    public InternalJMSServer getInternalJMSServer();

    /**
    * Set the "InternalJMSServer" node. 	
    * @param value the InternalJMSServer node to set.
    */
    public void setInternalJMSServer( InternalJMSServer value);


	// For node "ForeignJMSServer"
    /**
    * Get a list of objects of type "ForeignJMSServer" stored in this node. 	
    */
    public List getForeignJMSServerList();

    /**
    * Set the list of objects of type "ForeignJMSServer" to be stored in this node.	
    * @param list The list of "ForeignJMSServer" objects to set.
    */
    public void setForeignJMSServerList( List list);

    /**
    * Adds a ForeignJMSServer to the list of "ForeignJMSServer" objects for this node.	
    */
    public void addForeignJMSServer( ForeignJMSServer foreignJMSServer);

    /**
    * Removes a ForeignJMSServer from the list of "ForeignJMSServer" objects for this node.	
    */
    public void removeForeignJMSServer( ForeignJMSServer foreignJMSServer);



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
     * Names the encoding placed in the XML declaration that marshal writes.
     */
    public void setOutputEncoding( String encoding);

}
