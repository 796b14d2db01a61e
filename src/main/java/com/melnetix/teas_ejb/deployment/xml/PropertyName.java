package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Interface for the property-name element, which has text content only; both its ZEUS_ATTRIBUTES
 * and ZEUS_ELEMENTS lists are empty.
 */
public interface PropertyName extends Serializable {
    static final String ZEUS_XML_NAME = "property-name";

    
    /** List of attributes */
    static final String[] ZEUS_ATTRIBUTES = { 
    };

    
    /** List of elements */
    static final String[] ZEUS_ELEMENTS = {
    };
    
    
	/**
	 * Text content of the element.
	 */
	public String getValue();
    public void  setValue(String value);
	

    /** Marshal as XML and write to specified File */
    public void marshal(File f) throws IOException;
    
    /** Marshal as XML and write to specified OutputStream */
    public void marshal(OutputStream os) throws IOException;
    
    /** Marshal as XML and write to specified Writer */
    public void marshal(Writer out) throws IOException;
    
    /** Set DOCTYPE string to be sent preceding document data */
  	public void setDocType(String name, String publicId, String systemID);

    /** Set encoding to be used if marshal(...) methods are called */
    public void setOutputEncoding(String outputEncoding);
}
