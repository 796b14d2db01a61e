/*
 * Serializable data type for one foreign JMS connection factory entry in an XML deployment
 * descriptor. It holds string properties for the name, remote and local JNDI names and
 * credentials, and can write itself as XML to a file, stream or writer with a chosen doctype and
 * output encoding.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface ForeignJMSConnectionFactory extends Serializable { 

	public final static String  ZEUS_XML_NAME = "ForeignJMSConnectionFactory";

	/**
	 * Attribute names match the property getters above. ZEUS_ELEMENTS is empty, so the entry
	 * carries no child elements.
	 */
	public final static String[]  ZEUS_ATTRIBUTES = {
		"Name", "RemoteJNDIName", "Password", "LocalJNDIName",
		"UserName"
	};

	public final static String[]  ZEUS_ELEMENTS = {
	};

	public String getName();

	public void setName(String value);
	
	public String getRemoteJNDIName();

	public void setRemoteJNDIName(String value);
	
	public String getPassword();

	public void setPassword(String value);
	
	public String getLocalJNDIName();

	public void setLocalJNDIName(String value);
	
	public String getUserName();

	public void setUserName(String userName);
	
	public void marshal(File file) throws IOException;
	
	public void marshal(OutputStream os) throws IOException;
	
	public void marshal(Writer os) throws IOException;
	
	public void setDocType(String rootName, String publicId, String systemId);
	
	public void setOutputEncoding(String encoding);
}
