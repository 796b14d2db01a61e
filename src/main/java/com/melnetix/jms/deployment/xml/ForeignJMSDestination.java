package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Represents a JMS foreign destination deployment specifications. The administrator responsible for messaging system may use this class to configure the attributes of a foreign destination. A JMS
 * foreign destination object is managed by the JMS provider and is mapped to some destination on a foreign JMS provider. The JMS provider puts the name of the remote destination in the JNDI context
 * under the lookup name specified in the localJNDIName attribute of this class.
 * 
 */

public interface ForeignJMSDestination extends Serializable
{


  /**
   * This is the root element name used when the destination is written as XML.
   */
  public static final String ZEUS_XML_NAME = "ForeignJMSDestination";
  /**
   * These are the attribute names a destination carries, all optional, matching the accessors
   * below.
   */
  public static final String[] ZEUS_ATTRIBUTES = { "Name", "RemoteJNDIName", "LocalJNDIName" };
  /**
   * This is empty because a destination has no child elements, only attributes.
   */
  public static final String[] ZEUS_ELEMENTS = {};


  public String getName();

   
  public void setName(String name);

  /**
   * Gets the remoteJNDIName attribute for the ForeignJMSDestination object. The remoteJNDIName specifies the JNDI context lookup name of the remote destination.
   */

  public String getRemoteJNDIName();

  /**
   * Sets the remoteJNDIName attribute for the ForeignJMSDestination object. The remoteJNDIName specifies the JNDI context lookup name of the remote destination.
   */

  public void setRemoteJNDIName(String remoteJNDIName);

  /**
   * Gets the localJNDIName attribute for the ForeignJMSDestination object. The JMS provider puts the name of the remote destination in the JNDI context under the lookup name specified by the
   * localJNDIName attribute.
   */

  public String getLocalJNDIName();

  /**
   * Sets the localJNDIName attribute for the ForeignJMSDestination object. The JMS provider puts the name of the remote destination in the JNDI context under the lookup name specified by the
   * localJNDIName attribute.
   */

  public void setLocalJNDIName(String localJNDIName);

   
  /**
   * Writes the destination as an XML document, with the declaration, any DOCTYPE and the root
   * element.
   */
  public void marshal(File file) throws IOException;

   
  public void marshal(OutputStream out) throws IOException;

   
  public void marshal(Writer out) throws IOException;

 
  /**
   * Sets the DOCTYPE written by marshal. The public ID and system ID are included only when they
   * are non-empty.
   */
  public void setDocType(String elementName, String PublicID, String systemID);

  public void setOutputEncoding(String encoding);
}
