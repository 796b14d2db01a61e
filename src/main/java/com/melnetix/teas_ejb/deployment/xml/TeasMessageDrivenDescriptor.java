package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.Writer;

/**
 * Bound form of a teas-message-driven-descriptor element. Each child element is held as its own
 * typed object, and the instance can write itself back out as a complete XML document.
 */
public interface TeasMessageDrivenDescriptor extends Serializable {

  /**
   * Root element name. It must match the literal the implementation checks when parsing and writes
   * when marshalling.
   */
  public static final String ZEUS_XML_NAME = "teas-message-driven-descriptor";

  /**
   * Empty, so the root element keeps no attributes of its own.
   */
  public static final String[] ZEUS_ATTRIBUTES = new String[] {};

  /**
   * Child element names, in the same order the implementation writes them. The bound object holds
   * at most one of each.
   */
  public static final String[] ZEUS_ELEMENTS = new String[] {
    "destination-jndi-name",
    "connection-factory-jndi-name",
    "initial-context-factory",
    "provider-url",
    "teas-message-driven-pool",
    "jms-reconnect-interval-seconds",
    "jms-client-id"
  };

  public DestinationJndiName getDestinationJndiName();

  public void setDestinationJndiName(DestinationJndiName value);

  public ConnectionFactoryJndiName getConnectionFactoryJndiName();

  public void setConnectionFactoryJndiName(ConnectionFactoryJndiName value);

  public InitialContextFactory getInitialContextFactory();

  public void setInitialContextFactory(InitialContextFactory value);

  public ProviderUrl getProviderUrl();

  public void setProviderUrl(ProviderUrl value);

  public TeasMessageDrivenPool getTeasMessageDrivenPool();

  public void setTeasMessageDrivenPool(TeasMessageDrivenPool value);

  public JmsReconnectIntervalSeconds getJmsReconnectIntervalSeconds();

  public void setJmsReconnectIntervalSeconds(JmsReconnectIntervalSeconds value);

  public JmsClientId getJmsClientId();

  public void setJmsClientId(JmsClientId value);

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
