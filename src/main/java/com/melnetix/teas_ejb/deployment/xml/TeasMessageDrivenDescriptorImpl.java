package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileReader;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * One instance is both the bound data and the SAX handler that fills it. During a parse, every
 * event is routed to zeus_currentUNode, which is either this object or the child currently being
 * built.
 */
public class TeasMessageDrivenDescriptorImpl
extends DefaultHandler implements Cloneable, 
                                  Unmarshallable, 
                                  LexicalHandler, 
                                  TeasMessageDrivenDescriptor {

  private DestinationJndiName destinationJndiName;

  private ConnectionFactoryJndiName connectionFactoryJndiName;

  private InitialContextFactory initialContextFactory;

  private ProviderUrl providerUrl;

  private TeasMessageDrivenPool teasMessageDrivenPool;

  private JmsReconnectIntervalSeconds jmsReconnectIntervalSeconds;

  private JmsClientId jmsClientId;

  private String docTypeString;

  private String outputEncoding;

  private Unmarshallable zeus_currentUNode;

  private Unmarshallable zeus_parentUNode;

  /**
   * Only the first root start tag is consumed. A later element of the same name at this level is
   * ignored.
   */
  private boolean zeus_thisNodeHandled = false;

  /**
   * Set only by startDTD. Read by error and fatalError to report validation without a DOCTYPE.
   */
  private boolean hasDTD = false;

  private boolean validate = false;

  /**
   * Maps prefix to URI, filled during parsing and written back as xmlns declarations on the root
   * element.
   */
  private Map namespaceMappings;

  /**
   * Static, so it is shared by every instance and every later unmarshal call in the JVM.
   */
  private static EntityResolver entityResolver;

  private static ErrorHandler errorHandler;

  /**
   * When set, newInstance clones this object, so every new instance, unmarshal results included,
   * starts from its field values. Object.clone is shallow unless a subclass overrides it, so
   * clones would share its child objects; each clone gets its own copy of namespaceMappings.
   */
  private static TeasMessageDrivenDescriptorImpl prototype = null;

  public static void setPrototype(TeasMessageDrivenDescriptorImpl p) {
    prototype = p;
  }

  public static TeasMessageDrivenDescriptorImpl newInstance() {
    try {
      if (prototype == null) {
        return new TeasMessageDrivenDescriptorImpl();
      }
      TeasMessageDrivenDescriptorImpl obj = (TeasMessageDrivenDescriptorImpl) prototype.clone();
      obj.namespaceMappings = new HashMap(obj.namespaceMappings);
      obj.zeus_thisNodeHandled = false;
      return obj;
    } catch (CloneNotSupportedException ex) {
      // Reached only if a prototype's clone refuses, and callers then get null.
      return null;
    }
  }

  /**
   * Constructs a TeasMessageDrivenDescriptorImpl object.
   *
   */
  public TeasMessageDrivenDescriptorImpl() {
    super();

    // An empty string means no DOCTYPE. Marshal still writes the newline that follows it.
    this.docTypeString = "";
    this.hasDTD = false;
    this.validate = false;

    this.namespaceMappings = new HashMap();
  }

  /** Returns the value of field 'destinationJndiName'.
     *
     * @return the value of field 'destinationJndiName'.
     */
  @Override
  public DestinationJndiName getDestinationJndiName() {
    return this.destinationJndiName;
  }

  /** Sets the value of field 'destinationJndiName'.
     *
     * @param value the value of field 'destinationJndiName'.
     */
  @Override
  public void setDestinationJndiName(DestinationJndiName value) {
    this.destinationJndiName = value;
  }

  /** Returns the value of field 'connectionFactoryJndiName'.
     *
     * @return the value of field 'connectionFactoryJndiName'.
     */
  @Override
  public ConnectionFactoryJndiName getConnectionFactoryJndiName() {
    return this.connectionFactoryJndiName;
  }

  /** Sets the value of field 'connectionFactoryJndiName'.
     *
     * @param value the value of field 'connectionFactoryJndiName'.
     */
  @Override
  public void setConnectionFactoryJndiName(ConnectionFactoryJndiName value) {
    this.connectionFactoryJndiName = value;
  }

  /** Returns the value of field 'initialContextFactory'.
     *
     * @return the value of field 'initialContextFactory'.
     */
  @Override
  public InitialContextFactory getInitialContextFactory() {
    return this.initialContextFactory;
  }

  /** Sets the value of field 'initialContextFactory'.
     *
     * @param value the value of field 'initialContextFactory'.
     */
  @Override
  public void setInitialContextFactory(InitialContextFactory value) {
    this.initialContextFactory = value;
  }

  /** Returns the value of field 'providerUrl'.
     *
     * @return the value of field 'providerUrl'.
     */
  @Override
  public ProviderUrl getProviderUrl() {
    return this.providerUrl;
  }

  /** Sets the value of field 'providerUrl'.
     *
     * @param value the value of field 'providerUrl'.
     */
  @Override
  public void setProviderUrl(ProviderUrl value) {
    this.providerUrl = value;
  }

  /** Returns the value of field 'teasMessageDrivenPool'.
     *
     * @return the value of field 'teasMessageDrivenPool'.
     */
  @Override
  public TeasMessageDrivenPool getTeasMessageDrivenPool() {
    return this.teasMessageDrivenPool;
  }

  /** Sets the value of field 'teasMessageDrivenPool'.
     *
     * @param value the value of field 'teasMessageDrivenPool'.
     */
  @Override
  public void setTeasMessageDrivenPool(TeasMessageDrivenPool value) {
    this.teasMessageDrivenPool = value;
  }

  /** Returns the value of field 'jmsReconnectIntervalSeconds'.
     *
     * @return the value of field 'jmsReconnectIntervalSeconds'.
     */
  @Override
  public JmsReconnectIntervalSeconds getJmsReconnectIntervalSeconds() {
    return this.jmsReconnectIntervalSeconds;
  }

  /** Sets the value of field 'jmsReconnectIntervalSeconds'.
     *
     * @param value the value of field 'jmsReconnectIntervalSeconds'.
     */
  @Override
  public void setJmsReconnectIntervalSeconds(JmsReconnectIntervalSeconds value) {
    this.jmsReconnectIntervalSeconds = value;
  }

  /** Returns the value of field 'jmsClientId'.
     *
     * @return the value of field 'jmsClientId'.
     */
  @Override
  public JmsClientId getJmsClientId() {
    return this.jmsClientId;
  }

  /** Sets the value of field 'jmsClientId'.
     *
     * @param value the value of field 'jmsClientId'.
     */
  @Override
  public void setJmsClientId(JmsClientId value) {
    this.jmsClientId = value;
  }

  /**
   * Sets the DOCTYPE for the output
   * 
   * @param name The name of the root element of the document
   * @param publicId The public id of the external subset of the DTD
   * @param systemId The system id of the external subset of the DTD
   */
  public void setDocType(String name, String publicId, String systemId) {
    try {
      // This reuses the SAX DOCTYPE callback to build docTypeString, so an empty name removes the
      // DOCTYPE from the output.
      this.startDTD(name, publicId, systemId);
    } catch (SAXException e) {
    }
  }

  /**
   * Sets the encoding for the output. If not set the default encoding of UTF-8 will 
   * be used.
   * 
   * @param outputEncoding The encoding, e.g. UTF-8, ISO8859-1
   */
  public void setOutputEncoding(String outputEncoding) {
    this.outputEncoding = outputEncoding;
  }

  /** Generates an xml document using the fields of this class as Elements.
   * @param file the file to be written to
   * @throws IOException any IO problem
   */
  public void marshal(File file) throws IOException {
    // The file is closed when marshal(Writer) closes this writer, or here if writing fails.
    Writer writer = new OutputStreamWriter(new FileOutputStream(file), 
                                           this.outputEncoding != null ? this.outputEncoding : "UTF-8");
    try {
      this.marshal(writer);
    } finally {
      writer.close();
    }
  }

  /** Generates an xml document using the fields of this class as Elements 
   * @param stream the correctly encoded stream
   *        to be written to
   * @throws IOException any IO problem
   */
  public void marshal(OutputStream stream) throws IOException {
    // The wrapping writer is closed by marshal(Writer), which also closes the caller's stream.
    this.marshal((Writer) new OutputStreamWriter(stream));
  }

  /** Generates an xml document using the fields of this class as Elements 
   * @param writer the output to be written to
   * @throws IOException any IO problem
   */
  public void marshal(Writer writer) throws IOException {
    // The declaration always names an encoding, UTF-8 unless set otherwise. It only labels the
    // text; the bytes are encoded by whatever writer is passed in.
    writer.write("<?xml version=\"1.0\" ");

    if (this.outputEncoding != null) {
      writer.write("encoding=\"");
      writer.write(this.outputEncoding);
      writer.write("\"?>\n\n");
    } else {
      writer.write("encoding=\"UTF-8\"?>\n\n");
    }

    writer.write(this.docTypeString);
    writer.write("\n");

    writeXMLRepresentation(writer, "");

    writer.flush();
    // This closes the writer supplied by the caller, and with it any stream or file underneath.
    writer.close();
  }

  /**
   * Children are written in ZEUS_ELEMENTS order, each two spaces deeper than the root, and null
   * children are skipped. With indent "", the root starts at column 0 and the children start with
   * "  ".
   */
  protected void writeXMLRepresentation(Writer out, String indent) throws IOException {
    out.write(indent);
    out.write("<teas-message-driven-descriptor");

    Iterator it = this.namespaceMappings.keySet().iterator();

    while (it.hasNext()) {
      String namespaceName = (String) it.next();
      String namespaceValue = (String) this.namespaceMappings.get(namespaceName);

      out.write(" xmlns");

      // A blank prefix is the default namespace and is written as a bare xmlns="...".
      if (!namespaceName.trim().equals("")) {
        out.write(":");
        out.write(namespaceName);
      }

      out.write("=\"");
      out.write(namespaceValue);
      out.write("\"\n        ");
    }

    out.write(">");
    out.write("\n");

    // These casts require the Impl classes. A child set through a setter with another
    // implementation of its interface throws ClassCastException here.
    if (this.destinationJndiName != null) {
      ((DestinationJndiNameImpl) this.destinationJndiName).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.connectionFactoryJndiName != null) {
      ((ConnectionFactoryJndiNameImpl) this.connectionFactoryJndiName).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.initialContextFactory != null) {
      ((InitialContextFactoryImpl) this.initialContextFactory).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.providerUrl != null) {
      ((ProviderUrlImpl) this.providerUrl).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.teasMessageDrivenPool != null) {
      ((TeasMessageDrivenPoolImpl) this.teasMessageDrivenPool).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.jmsReconnectIntervalSeconds != null) {
      ((JmsReconnectIntervalSecondsImpl) this.jmsReconnectIntervalSeconds).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    if (this.jmsClientId != null) {
      ((JmsClientIdImpl) this.jmsClientId).writeXMLRepresentation(out, 
              new StringBuffer(indent).append("  ").toString());
    }

    out.write(indent);
    out.write("</teas-message-driven-descriptor>\n");
  }

  /**
   * Escapes an attribute's value that might contain reserved characters used by the
   * xml notation.
   *
   * @param str
   * @return the escaped string
   */
  private String escapeAttributeValue(String str) {
    // Replaces each double quote, & and < with &quot;, &amp; and &lt;. The scan continues inside
    // the inserted text, which has nothing to escape after its &, so nothing is replaced twice.
    // For example, a"b becomes a&quot;b.
    String s = str;

    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) == '"') {
        String before = s.substring(0, i);

        before = before + "&quot;";

        String after = s.substring(i + 1);

        s = before + after;
      } else if (s.charAt(i) == '&') {
        String before = s.substring(0, i);

        before = before + "&amp;";

        String after = s.substring(i + 1);

        s = before + after;
      } else if (s.charAt(i) == '<') {
        String before = s.substring(0, i);

        before = before + "&lt;";

        String after = s.substring(i + 1);

        s = before + after;
      }
    }

    return s;
  }

  /**
   * Escapes a text value that might contain reserved characters used by the
   * xml notation.
   *
   * @param str
   * @return the escaped string
   */
  private String escapeTextValue(String str) {
    // Only &, < and > are replaced; all other characters pass through unchanged. For example,
    // a<b>c becomes a&lt;b&gt;c.
    String s = str;
    char c;
    String before;
    String after;

    for (int i = 0; i < s.length(); i++) {
      c = s.charAt(i);

      if (c == '&') {
        before = s.substring(0, i);

        before = before + "&amp;";

        after = s.substring(i + 1);

        s = before + after;
      } else if (c == '<') {
        before = s.substring(0, i);

        before = before + "&lt;";

        after = s.substring(i + 1);

        s = before + after;
      } else if (c == '>') {
        before = s.substring(0, i);

        before = before + "&gt;";

        after = s.substring(i + 1);

        s = before + after;
      }
    }

    return s;
  }

  public static void setEntityResolver(EntityResolver resolver) {
    entityResolver = resolver;
  }

  public static void setErrorHandler(ErrorHandler handler) {
    errorHandler = handler;
  }

  public static TeasMessageDrivenDescriptor unmarshal(File file) throws IOException {
    // The reader decodes the file with the platform default charset before the parser sees it, so
    // the encoding in the XML declaration does not choose the decoding.
    return unmarshal((Reader) new FileReader(file));
  }

  public static TeasMessageDrivenDescriptor unmarshal(File file, boolean validate) throws IOException {
    return unmarshal((Reader) new FileReader(file), validate);
  }

  public static TeasMessageDrivenDescriptor unmarshal(InputStream stream) throws IOException {
    return unmarshal((Reader) new InputStreamReader(stream));
  }

  public static TeasMessageDrivenDescriptor unmarshal(InputStream stream, boolean validate) throws IOException {
    return unmarshal((Reader) new InputStreamReader(stream), validate);
  }

  public static TeasMessageDrivenDescriptor unmarshal(Reader in) throws IOException {
    return unmarshal(in, false);
  }

  /**
   * The result is a fresh instance, or a prototype clone. It is its own current node with no
   * parent, so events start at the root and its end tag hands off nowhere.
   */
  public static TeasMessageDrivenDescriptor unmarshal(Reader in, boolean validate) throws IOException {
    TeasMessageDrivenDescriptorImpl obj = TeasMessageDrivenDescriptorImpl.newInstance();

    obj.setValidating(validate);
    obj.setCurrentUNode(obj);
    obj.setParentUNode(null);

    XMLReader parser = null;

    // The parser class comes from the org.xml.sax.driver system property, defaulting to Xerces. It
    // must be loadable, or this method throws IOException.
    String propertyValue = System.getProperty("org.xml.sax.driver", 
                                              "org.apache.xerces.parsers.SAXParser");

    try {
      parser = XMLReaderFactory.createXMLReader(propertyValue);

      if (entityResolver != null) {
        parser.setEntityResolver(entityResolver);
      }

      // This object is the error handler so that error and fatalError can apply the missing-DTD
      // check first. The static errorHandler only receives what they forward.
      parser.setErrorHandler(obj);
      // This handler must be registered to receive startDTD, which records the DOCTYPE and sets
      // hasDTD. A parser that does not recognise the property fails here with "Could not load XML
      // parser".
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", 
                         (LexicalHandler) obj);
      parser.setContentHandler(obj);
    } catch (SAXException ex) {
      throw new IOException("Could not load XML parser: " + ex.getMessage());
    }

    InputSource is = new InputSource(in);

    try {

      // add some support for namespaces and validation
      parser.setFeature("http://xml.org/sax/features/validation", 
                        new Boolean(validate));
      // With namespaces on, loc holds the local name that startElement matches, and
      // startPrefixMapping fires to fill namespaceMappings.
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      // With this off, xmlns declarations do not show up in the Attributes passed to startElement.
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes", 
                        false);

      // do not resolve external entities; ignored by parsers without these features
      try {
        // Each feature has its own try, so one the parser does not support does not stop the
        // others from being set.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", 
                          false);
      } catch (SAXException ignored) {
      }

      try {
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", 
                          false);
      } catch (SAXException ignored) {
      }

      if (!validate) {
        try {
          // This is a parser-specific feature. It is turned off only when not validating, because
          // validation needs the external DTD.
          parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", 
                            false);
        } catch (SAXException ignored) {
        }
      }

      parser.parse(is);
    } catch (SAXException ex) {
      // Only the message of the SAXException is kept.
      throw new IOException("Error parsing XML document: " + ex.getMessage());
    }

    // Nothing checks that the root element was seen. Elements that never appeared leave their
    // fields null.
    return obj;
  }

  public Unmarshallable getParentUNode() {
    return this.zeus_parentUNode;
  }

  public void setParentUNode(Unmarshallable u) {
    this.zeus_parentUNode = u;
  }

  public Unmarshallable getCurrentUNode() {
    return this.zeus_currentUNode;
  }

  public void setCurrentUNode(Unmarshallable u) {
    this.zeus_currentUNode = u;
  }

  public void setValidating(boolean val) {
    this.validate = val;
  }

  public void startDocument() throws SAXException {
  }

  @Override
  public void setDocumentLocator(Locator loc) {
  }

  @Override
  public void startPrefixMapping(String pre, String uri) throws SAXException {
    // This is never delegated to children, so declarations made on nested elements are also
    // collected here. A later mapping for the same prefix replaces the earlier one.
    this.namespaceMappings.put(pre, uri);
  }

  @Override
  public void startElement(String uri, 
                           String localName, 
                           String qName, 
                           Attributes attrs) throws SAXException {
    Unmarshallable currentUNode = this.getCurrentUNode();

    // a child element is being parsed: let it handle the event
    if (currentUNode != this) {
      currentUNode.startElement(uri, localName, qName, attrs);

      return;
    }

    String name = localName;

    if (name.equals("teas-message-driven-descriptor") && 
            !this.zeus_thisNodeHandled) {
      int len = attrs.getLength();

      for (int index = 0; index < len; index++) {
        String attName = attrs.getLocalName(index);
        String attValue = attrs.getValue(index);
      }

      this.zeus_thisNodeHandled = true;

      return;
    } else if (name.equals("destination-jndi-name") && 
                 this.destinationJndiName == null) {
      // Only the first element of each name is bound. A repeat finds the field non-null and falls
      // through to the final branch.
      DestinationJndiNameImpl child = 
        DestinationJndiNameImpl.newInstance();

      // Order matters: the child's parent is set before control moves to it. The child then
      // receives this start tag itself, so it records its own element.
      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.destinationJndiName = child;

      return;
    } else if (name.equals("connection-factory-jndi-name") && 
                 this.connectionFactoryJndiName == null) {
      ConnectionFactoryJndiNameImpl child = 
        ConnectionFactoryJndiNameImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.connectionFactoryJndiName = child;

      return;
    } else if (name.equals("initial-context-factory") && 
                 this.initialContextFactory == null) {
      InitialContextFactoryImpl child = 
        InitialContextFactoryImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.initialContextFactory = child;

      return;
    } else if (name.equals("provider-url") && 
                 this.providerUrl == null) {
      ProviderUrlImpl child = ProviderUrlImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.providerUrl = child;

      return;
    } else if (name.equals("teas-message-driven-pool") && 
                 this.teasMessageDrivenPool == null) {
      TeasMessageDrivenPoolImpl child = 
        TeasMessageDrivenPoolImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.teasMessageDrivenPool = child;

      return;
    } else if (name.equals("jms-reconnect-interval-seconds") && 
                 this.jmsReconnectIntervalSeconds == null) {
      JmsReconnectIntervalSecondsImpl child = 
        JmsReconnectIntervalSecondsImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.jmsReconnectIntervalSeconds = child;

      return;
    } else if (name.equals("jms-client-id") && 
                 this.jmsClientId == null) {
      JmsClientIdImpl child = JmsClientIdImpl.newInstance();

      child.setParentUNode(this.getCurrentUNode());
      child.setCurrentUNode((Unmarshallable) child);
      this.setCurrentUNode((Unmarshallable) child);
      child.startElement(uri, localName, qName, attrs);
      this.jmsClientId = child;

      return;
    } else {
      // Unknown and repeated elements are ignored. Their text arrives at characters with this
      // object still current and is dropped.
      return;
    }
  }

  @Override
  public void endElement(String uri, 
                         String localName, 
                         String qName) throws SAXException {
    Unmarshallable currentUNode = this.getCurrentUNode();

    if (currentUNode != this) {
      currentUNode.endElement(uri, localName, qName);

      return;
    }

    // this element is done: hand control back to the parent node
    Unmarshallable parent = this.getCurrentUNode().getParentUNode();

    // The root has no parent node, so its own end tag leaves routing unchanged.
    if (parent != null) {
      parent.setCurrentUNode(parent);
    }
  }

  @Override
  public void characters(char[] ch, int start, int length) throws SAXException {
    Unmarshallable currentUNode = this.getCurrentUNode();

    if (currentUNode != this) {
      currentUNode.characters(ch, start, length);

      return;
    }

    // Text placed directly in the root element is discarded.
    String s = new String(ch, start, length);
  }

  /**
   * Comments are dropped, so they do not survive an unmarshal and marshal round trip.
   */
  @Override
  public void comment(char[] ch, int start, int length) throws SAXException {
  }

  @Override
  public void warning(SAXParseException e) throws SAXException {
    if (errorHandler != null) {
      errorHandler.warning(e);
    }
  }

  @Override
  public void error(SAXParseException e) throws SAXException {
    // With validation on and no DOCTYPE, any recoverable error becomes this exception instead of
    // reaching errorHandler. With no errorHandler set, other errors are rethrown only when
    // validating.
    if (this.validate && !this.hasDTD) {
      throw new SAXException("Validation is turned on, but no DTD has "
                             + "been specified in the input XML document. "
                             + "Please supply a DTD through a DOCTYPE reference.");
    } else if (errorHandler != null) {
      errorHandler.error(e);
    } else if (this.validate) {
      throw e;
    }
  }

  @Override
  public void fatalError(SAXParseException e) throws SAXException {
    // The same missing-DTD rule applies as in error. With no errorHandler, this method does not
    // rethrow.
    if (this.validate && !this.hasDTD) {
      throw new SAXException("Validation is turned on, but no DTD has "
                             + "been specified in the input XML document. "
                             + "Please supply a DTD through a DOCTYPE reference.");
    } else if (errorHandler != null) {
      errorHandler.fatalError(e);
    }
  }

  public void startDTD(String name, 
                       String publicId, 
                       String systemId) throws SAXException {
    // A null or empty name clears the DOCTYPE but leaves hasDTD unchanged. For example, ("root",
    // "-//X//DTD", "a.dtd") gives <!DOCTYPE root PUBLIC "-//X//DTD" "a.dtd">, and ("root", null,
    // "a.dtd") gives <!DOCTYPE root SYSTEM "a.dtd">.
    if ((name == null) || name.equals("")) {
      this.docTypeString = "";
    } else {
      this.hasDTD = true;

      StringBuffer buf = new StringBuffer();
      boolean hasPublicId = false;

      buf.append("<!DOCTYPE ").append(name);

      if ((publicId != null) && !publicId.equals("")) {
        buf.append(" PUBLIC \"").append(publicId).append("\"");
        hasPublicId = true;
      }

      if ((systemId != null) && !systemId.equals("")) {
        if (!hasPublicId) {
          buf.append(" SYSTEM");
        }

        buf.append(" \"").append(systemId).append("\"");
      }

      buf.append(">");

      this.docTypeString = buf.toString();
    }
  }

  public void endDTD() throws SAXException {
  }

  public void startEntity(String name) throws SAXException {
  }

  public void endEntity(String name) throws SAXException {
  }

  public void startCDATA() throws SAXException {
  }

  public void endCDATA() throws SAXException {
  }
}
