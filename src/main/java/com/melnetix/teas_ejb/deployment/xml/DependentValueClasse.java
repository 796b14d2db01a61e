/*
 * Declares the contract for a dependent-value-classe XML element: one DVCclass child, an ordered
 * list of property children, and writing the element as an XML document to a file, stream or
 * writer, with an optional DOCTYPE and output encoding.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;
import java.util.List;

public interface DependentValueClasse extends Serializable {

  public String ZEUS_XML_NAME = "dependent-value-classe";
  public String[] ZEUS_ATTRIBUTES = { };
  public String[] ZEUS_ELEMENTS = { "DVCclass", "property" };

  public DVCclass getDVCclass();
  public void setDVCclass(DVCclass dvcclass);
  public List getPropertyList();
  public void setPropertyList(List propertyList);
  public void addProperty(Property value);
  public void removeProperty(Property value);

  public void marshal(File file) throws IOException;
  public void marshal(OutputStream out) throws IOException;
  public void marshal(Writer out) throws IOException;
  public void setDocType(String rootName, String publicId, String systemId);
  public void setOutputEncoding(String encoding);
}
