package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Bound form of a teas-message-driven-destination element, whose only child is jndi-name.
 * Marshalling, DOCTYPE and encoding work as for the descriptor interface.
 */
public interface TeasMessageDrivenDestination extends Serializable {

  /**
   * Root element name written and matched for this type.
   */
  public static final String ZEUS_XML_NAME = "teas-message-driven-destination";

  public static final String[] ZEUS_ATTRIBUTES = new String[] {};

  /**
   * The single child element name. With ZEUS_ATTRIBUTES empty, the element carries nothing else.
   */
  public static final String[] ZEUS_ELEMENTS = new String[] {
    "jndi-name"
  };

  public JndiName getJndiName();

  public void setJndiName(JndiName value);

  /** Generates an xml document using the fields of this class as Elements.
  * @param file the file to be written to
  * @throws IOException any IO problem
  */
  public void marshal(File file) throws IOException;

  /** Generates an xml document using the fields of this class as Elements 
  * @param stream the correctly encoded stream
  *        to be written to
  * @throws IOException any IO problem
  */
  public void marshal(OutputStream stream) throws IOException;

  /** Generates an xml document using the fields of this class as Elements 
  * @param writer the output to be written to
  * @throws IOException any IO problem
  */
  public void marshal(Writer writer) throws IOException;

  /**
  * Sets the DOCTYPE for the output
  *
  * @param name The name of the root element of the document
  * @param publicId The public id of the external subset of the DTD
  * @param systemId The system id of the external subset of the DTD
  */
  public void setDocType(String name, 
                         String publicId, 
                         String systemId);

  /**
  * Sets the encoding for the output. If not set the default encoding of UTF-8 will 
  * be used.
  *
  * @param outputEncoding The encoding, e.g. UTF-8, ISO8859-1
  */
  public void setOutputEncoding(String outputEncoding);

}
