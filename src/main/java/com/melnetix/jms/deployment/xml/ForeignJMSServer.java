/*
 * Defines the contract for a ForeignJMSServer element: five string attributes, two lists of child
 * elements, and marshalling plus DOCTYPE and encoding setters matching those of
 * ForeignJMSDestinationImpl. The constant arrays give the XML names of the element, its attributes
 * and its child element types.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface ForeignJMSServer extends Serializable
{
  public static final String ZEUS_XML_NAME = "ForeignJMSServer";
  /**
   * The attribute names are in the same order as the string accessors below.
   */
  public static final String[] ZEUS_ATTRIBUTES = 
  {
    "Name", 
    "JNDIProperties", 
    "ConnectionURL", 
    "InitialContextFactory", 
    "Targets"
  };
  public static final String[] ZEUS_ELEMENTS = 
  {
    "ForeignJMSConnectionFactory",
    "ForeignJMSDestination"
  };
  
  public List getForeignJMSConnectionFactoryList();
  public void setForeignJMSConnectionFactoryList(List value);
  /**
   * add and remove change one child at a time, while the List getters and setters read or replace
   * the whole collection.
   */
  public void addForeignJMSConnectionFactory(ForeignJMSConnectionFactory prototype);
  public void removeForeignJMSConnectionFactory(ForeignJMSConnectionFactory prototype);
  public List getForeignJMSDestinationList();
  public void setForeignJMSDestinationList(List value);
  public void addForeignJMSDestination(ForeignJMSDestination prototype);
  public void removeForeignJMSDestination(ForeignJMSDestination prototype);
  public String getName();
  public void setName(String value);
  public String getJNDIProperties();
  public void setJNDIProperties(String value);
  public String getConnectionURL();
  public void setConnectionURL(String value);
  public String getInitialContextFactory();
  public void setInitialContextFactory(String value);
  public String getTargets();
  public void setTargets(String value);
  public void marshal(File file) throws IOException;
  public void marshal(OutputStream stream) throws IOException;
  public void marshal(Writer characterStream) throws IOException;
  public void setDocType(String rootElement, String publicID, String systemID);
  public void setOutputEncoding(String outputEncoding);
}
