/*
 * Declares the contract for a container-transaction XML element, which has an id attribute, a
 * description, a list of method children and a trans-attribute, with methods to write it out as
 * XML to a file, stream or writer.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

/**
 * @zeus-xml-name container-transaction
 * @zeus-xml-attributes {id}
 * @zeus-xml-elements {description,method,trans-attribute}
 */
public interface ContainerTransaction extends java.io.Serializable
{
 public static final String ZEUS_XML_NAME = "container-transaction";
 public static final String[] ZEUS_ATTRIBUTES = {
   "id", 
 };
 /**
  * Child element names, in the same order as the accessors below; method is the one kept as a
  * list.
  */
 public static final String[] ZEUS_ELEMENTS = {
   "description", 
   "method", 
   "trans-attribute", 
 };

  public Description getDescription();

  public void setDescription(Description value);

  /**
   * A raw List, so its element type is not checked; addMethod and removeMethod take Method values.
   */
  public List getMethodList();

  public void setMethodList(List methodList);

  public void addMethod(Method value);

  public void removeMethod(Method value);

  public TransAttribute getTransAttribute();

  public void setTransAttribute(TransAttribute value);

  public String getId();

  public void setId(String value);

  public void marshal(File f) throws IOException;
  public void marshal(OutputStream os) throws IOException;
  public void marshal(Writer w) throws IOException;
  public void setDocType(String root, String pub, String sys);
  public void setOutputEncoding(String enc);
}
