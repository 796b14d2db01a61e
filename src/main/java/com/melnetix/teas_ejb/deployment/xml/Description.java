/*
 * Declares the contract for a description XML element that carries a text value and an id
 * attribute, and that can be written as an XML document to a file, stream or writer with an
 * optional DOCTYPE and output encoding.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

public interface Description extends Serializable {

  public String ZEUS_XML_NAME = "description";
  public String[] ZEUS_ATTRIBUTES = { "id" };
  public String[] ZEUS_ELEMENTS = {  };

  public String getValue();
  public void setValue(String value);
  public String getId();
  public void setId(String id);

  public void marshal(File file) throws IOException;
  public void marshal(OutputStream out) throws IOException;
  public void marshal(Writer out) throws IOException;
  public void setDocType(String rootName, String publicId, String systemId);
  public void setOutputEncoding(String encoding);
}
