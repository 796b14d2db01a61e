/*
 * Declares the contract for a connection-factory-jndi-name XML element that holds a single text
 * value, with methods to write it out as an XML document to a file, stream or writer.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * @zeus-xml-name connection-factory-jndi-name
 * @zeus-xml-attributes {}
 * @zeus-xml-elements {}
 */
public interface ConnectionFactoryJndiName extends java.io.Serializable
{
 public static final String ZEUS_XML_NAME = "connection-factory-jndi-name";
 /**
  * Both name lists are empty, so this element has no attributes or child elements, only text.
  */
 public static final String[] ZEUS_ATTRIBUTES = {
 };
 public static final String[] ZEUS_ELEMENTS = {
 };

  public String getValue();

  public void setValue(String value);

  public void marshal(File f) throws IOException;
  public void marshal(OutputStream os) throws IOException;
  public void marshal(Writer w) throws IOException;
  public void setDocType(String root, String pub, String sys);
  public void setOutputEncoding(String enc);
}
