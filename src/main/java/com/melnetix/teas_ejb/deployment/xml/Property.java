package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Interface for the property element, which holds a property-name and a column-name child.
 */
public interface Property extends Serializable {
    /**
     * Element name, the tag PropertyImpl writes and matches while parsing.
     */
    static final String ZEUS_XML_NAME = "property";

    
    /** List of attributes */
    static final String[] ZEUS_ATTRIBUTES = { 
    };

    
    /** List of elements */
    static final String[] ZEUS_ELEMENTS = {
        "property-name", 
        "column-name", 
    };
    
    
	/**
	 * Null when the element had no property-name child.
	 */
	public PropertyName getPropertyName();
    public void setPropertyName(PropertyName value);
	
    
	/**
	 * Null when the element had no column-name child.
	 */
	public ColumnName getColumnName();
    public void setColumnName(ColumnName value);
	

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
