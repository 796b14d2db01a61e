/*
 * Maps a dependent-value-classe XML element to an object that holds one DVCclass child and a list
 * of property children, and converts it in both directions. Writing goes from marshal to
 * writeXMLRepresentation, which emits the XML declaration, the stored DOCTYPE and the namespace
 * declarations, then hands each child its own writeXMLRepresentation call. Reading goes through
 * the static unmarshal overloads, which set up a SAX parser with a new instance acting as content,
 * lexical and error handler. While parsing, the instance keeps a current-node pointer: it handles
 * SAX events itself while it is current, passes them to the active child otherwise, and
 * startElement moves the pointer to each new child.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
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
import java.util.LinkedList;
import java.util.List;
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

public class DependentValueClasseImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, DependentValueClasse 
{
  private DVCclass dVCclass;
  private List propertyList;
  private String docTypeString;
  private String outputEncoding;
  /**
   * Node that receives the SAX events; it is this object except while a child element is being
   * parsed.
   */
  private Unmarshallable zeus_currentUNode;
  /**
   * Stays null for a root parsed through unmarshal, so endElement on the root passes control to no
   * one.
   */
  private Unmarshallable zeus_parentUNode;
  /**
   * Set once the root start tag has been seen, so a later element with the same name is not
   * treated as the root again.
   */
  private boolean zeus_thisNodeHandled = false;

  /**
   * Set only by startDTD with a non-empty name; error and fatalError use it when validating.
   */
  private boolean hasDTD;
  private boolean validate;
  /**
   * Prefix-to-URI pairs from startPrefixMapping, written back as xmlns attributes on the root
   * element.
   */
  private Map namespaceMappings;
  /**
   * Static, so a resolver or handler set here applies to every later unmarshal call in every
   * thread.
   */
  private static EntityResolver entityResolver;
  private static ErrorHandler errorHandler;
  /**
   * Shared by every thread and caller of newInstance. newInstance gives each clone its own copies
   * of the prototype's property list and namespace map.
   */
  private static DependentValueClasseImpl prototype = null;
  
  /**
   * Set a prototype instance of this class that will be used for creating future instances.
   */
  public static void setPrototype(DependentValueClasseImpl prototypeIn) 
  {
    prototype = prototypeIn;
  }

  /**
   * Generate a new instance of this class.
   */
  public static DependentValueClasseImpl newInstance() 
  {
    try {
      if (prototype == null) return new DependentValueClasseImpl();
      // Object.clone is shallow, so the list and map are replaced below to keep the copy from
      // sharing them with the prototype, while dVCclass keeps the prototype's reference.
      DependentValueClasseImpl copy = (DependentValueClasseImpl) prototype.clone();
      if (copy.propertyList != null) copy.propertyList = new LinkedList(copy.propertyList);
      copy.namespaceMappings = new HashMap(copy.namespaceMappings);
      // Reset so the copy accepts its own root start tag during parsing.
      copy.zeus_thisNodeHandled = false;
      return copy;
    }
    catch (CloneNotSupportedException e) {
      return null;
    }
  }

  
  
  /**
   * Default constructor.
   */
  public DependentValueClasseImpl() 
  {
    super();
    this.propertyList = new LinkedList();
    // With an empty DOCTYPE, marshal writes only a blank line where the declaration would go.
    this.docTypeString = "";
    this.hasDTD = false;
    this.validate = false;
    this.namespaceMappings = new HashMap();
  }
  
  /**
   * Get the value of DVCclass.
   * @return value of DVCclass.
   */
  public DVCclass getDVCclass() {
    return this.dVCclass;
  } 
  
  /**
   * Set the value of DVCclass.
   * @param value  Value to assign to DVCclass.
   */
  public void setDVCclass(DVCclass  value) {
    this.dVCclass = value;
  }
  
  /**
   * Get the value of Property.
   * @return value of Property.
   */
  public List getPropertyList() {
    return this.propertyList;
  } 
  
  /**
   * Set the value of Property.
   * @param value  Value to assign to Property.
   */
  public void setPropertyList(List  value) {
    this.propertyList = value;
  }
  
  public void addProperty(Property value) {
    // Needs a non-null list; after setPropertyList(null) this throws NullPointerException.
    this.propertyList.add(value);
  }
  
  public void removeProperty(Property value) {
    // List.remove(Object) matches by equals and removes only the first match.
    this.propertyList.remove(value);
  }
  
  
  public void setDocType(String rootName, String publicId, String systemId)
  {
    try {
      // Reuses the SAX startDTD callback to build docTypeString and set hasDTD, e.g. ("root",
      // null, "r.dtd") gives <!DOCTYPE root SYSTEM "r.dtd">.
      startDTD(rootName,publicId,systemId);
    }
    catch (SAXException e) {}
  }
  
  public void setOutputEncoding(String outputEncoding)
  {
    this.outputEncoding = outputEncoding;
  }
  
  public void marshal(File file) throws IOException
  {
    OutputStream fos = new FileOutputStream(file);
    try {
      // The writer's charset matches the encoding that marshal(Writer) declares, with UTF-8 as the
      // default for both; the inner marshal closes the writer and so the stream, before finally
      // closes it again.
      marshal(new OutputStreamWriter(fos, (outputEncoding != null)? outputEncoding : "UTF-8"));
    }
    finally {
      fos.close();
    }
  }
  
  public void marshal(OutputStream out) throws IOException { marshal(new OutputStreamWriter(out)); }
  
  public void marshal(Writer out) throws IOException
  {
    out.write("<?xml version=\"1.0\" ");
    // The declaration names outputEncoding when set, otherwise UTF-8.
    if (outputEncoding != null) {
      out.write("encoding=\"");
      out.write(outputEncoding);
      out.write("\"");
      out.write("?>\n\n");
    } else {
      out.write("encoding=\"UTF-8\"");
      out.write("?>\n\n");
    }
    out.write(docTypeString);
    out.write("\n");
    writeXMLRepresentation(out, "");
    out.flush();
    // Closes the caller's writer as well, so the same writer cannot be used after marshal returns.
    out.close();
  }
  
  protected void writeXMLRepresentation(Writer out, String tab) throws IOException
  {
    out.write(tab);
    out.write("<");
    out.write("dependent-value-classe");
    // An empty or all-space prefix gives a default declaration, e.g. {"": "urn:a", "p": "urn:b"}
    // writes xmlns="urn:a" and xmlns:p="urn:b", in HashMap order.
    Iterator ns = namespaceMappings.keySet().iterator();
    while (ns.hasNext()) {
      String prefix = (String) ns.next();
      String uri = (String) namespaceMappings.get(prefix);
      out.write(" xmlns");
      if (!prefix.trim().equals("")) {
        out.write(":"); out.write(prefix);
      }
      out.write("=\""); out.write(uri); out.write("\"\n        ");
    }
    out.write(">");
    out.write("\n");
    // Children are indented two spaces deeper than this element; the cast needs the DVCclassImpl
    // implementation.
    if (dVCclass != null) ((DVCclassImpl) dVCclass).writeXMLRepresentation(out, new StringBuffer(tab).append("  ").toString());
    Iterator propertyIt = propertyList.iterator();
    while (propertyIt.hasNext()) {
      // Every list entry must be a PropertyImpl, or this cast throws ClassCastException.
      PropertyImpl property = (PropertyImpl) propertyIt.next();
      property.writeXMLRepresentation(out, new StringBuffer(tab).append("  ").toString());
    }
    out.write(tab);
    out.write("</");
    out.write("dependent-value-classe");
    out.write(">\n");
  }
  
  /**
   * Replaces every '&', '<' and double quote, e.g. a"b (3 chars) becomes a&quot;b (8 chars).
   */
  private String escapeAttributeValue(String value)
  {
    String ret = value;
    // After a replacement, i moves on into the inserted entity text, which holds no special
    // characters, so nothing is escaped twice.
    for (int i = 0; i < ret.length(); i++) 
      if (ret.charAt(i) == '&') ret = new StringBuffer().append(ret.substring(0,i)).append("&amp;").append(ret.substring(i+1)).toString();
      else if (ret.charAt(i) == '<') ret = new StringBuffer().append(ret.substring(0,i)).append("&lt;").append(ret.substring(i+1)).toString();
      else if (ret.charAt(i) == '"') ret = new StringBuffer().append(ret.substring(0,i)).append("&quot;").append(ret.substring(i+1)).toString(); 
    return ret;
  }
  
  /**
   * Only &, < and > are replaced, e.g. 1<2 becomes 1&lt;2.
   */
  private String escapeTextValue(String value)
  {
    String ret = value;
    // Same scheme as escapeAttributeValue: each replacement lengthens the string and the scan goes
    // on through the entity text.
    for (int i = 0; i < ret.length(); i++) {
      char c = ret.charAt(i);
      if (c == '&') ret = new StringBuffer().append(ret.substring(0,i)).append("&amp;").append(ret.substring(i+1)).toString();
      else if (c == '<') ret = new StringBuffer().append(ret.substring(0,i)).append("&lt;").append(ret.substring(i+1)).toString();
      else if (c == '>') ret = new StringBuffer().append(ret.substring(0,i)).append("&gt;").append(ret.substring(i+1)).toString();
    }
    return ret;
  }
  
  
  public static void setEntityResolver(EntityResolver entityResolverIn) { entityResolver = entityResolverIn; }
  
  public static void setErrorHandler(ErrorHandler errorHandlerIn) { errorHandler = errorHandlerIn; }
  
  /**
   * Each unmarshal overload ends in unmarshal(Reader, boolean); the ones without a flag parse
   * without validation.
   */
  public static DependentValueClasse unmarshal(File file) throws java.io.IOException { return unmarshal(new FileReader(file)); }

  public static DependentValueClasse unmarshal(File file, boolean validate) throws java.io.IOException  { return unmarshal(new FileReader(file),validate); }

  public static DependentValueClasse unmarshal(InputStream in) throws java.io.IOException { return unmarshal(new InputStreamReader(in)); }
  
  public static DependentValueClasse unmarshal(InputStream in, boolean validate) throws java.io.IOException { return unmarshal(new InputStreamReader(in),validate); }
  
  public static DependentValueClasse unmarshal(Reader in) throws java.io.IOException { return unmarshal(in,false);  }
  
  public static DependentValueClasse unmarshal(Reader in, boolean validate) throws java.io.IOException 
  {
    // The root instance starts as its own current node with no parent, so it takes the first start
    // tag itself.
    DependentValueClasseImpl obj = DependentValueClasseImpl.newInstance();
    obj.setValidating(validate);
    obj.setCurrentUNode(obj);
    obj.setParentUNode(null);
    XMLReader parser = null;
    // The org.xml.sax.driver system property picks the SAX parser class, with Xerces as the
    // default.
    String parserClass = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
    try {
      parser = XMLReaderFactory.createXMLReader(parserClass);
      if (entityResolver != null) parser.setEntityResolver(entityResolver);
      // As error handler the instance applies its DTD check before passing errors to the static
      // errorHandler.
      parser.setErrorHandler(obj);
      // The lexical-handler property delivers startDTD, which records the input's DOCTYPE and sets
      // hasDTD.
      parser.setProperty("http://xml.org/sax/properties/lexical-handler",obj);
      parser.setContentHandler(obj);
    }
    catch (SAXException e) {
      // Parser setup failures surface as IOException, keeping only the SAX message.
      throw new IOException(new StringBuffer("Could not load XML parser: ").append(e.getMessage()).toString());
    }
    // Do not expand external entities; parsers without these features are used as they are.
    try {
      parser.setFeature("http://xml.org/sax/features/external-general-entities",false);
    }
    catch (SAXException e) {}
    try {
      parser.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    }
    catch (SAXException e) {}
    if (!validate) {
      try {
        // A non-validating parse does not fetch the external DTD; parsers that lack this Apache
        // feature ignore the call through the empty catch.
        parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
      }
      catch (SAXException e) {}
    }
    InputSource source = new InputSource(in);
    try {
      // Namespaces must be on, since startElement matches on localName; with namespace-prefixes
      // off, xmlns attributes arrive through startPrefixMapping rather than as attributes.
      parser.setFeature("http://xml.org/sax/features/validation",new Boolean(validate));
      parser.setFeature("http://xml.org/sax/features/namespaces",true);
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes",false);
      parser.parse(source);
    }
    catch (SAXException e) {
      // Any parse failure, including the SAXException thrown by error or fatalError, ends here,
      // and the partly filled object is dropped.
      throw new IOException(new StringBuffer("Error parsing XML document: ").append(e.getMessage()).toString());
    }
    return obj;
  }
  
  public Unmarshallable getParentUNode() { return zeus_parentUNode; }

  public void setParentUNode(Unmarshallable unmarshallableIn) { zeus_parentUNode = unmarshallableIn; }

  public Unmarshallable getCurrentUNode() { return zeus_currentUNode; }

  public void setCurrentUNode(Unmarshallable unmarshallableIn) { zeus_currentUNode = unmarshallableIn; }

  public void setValidating(boolean validateIn) { validate = validateIn; }

  public void startDocument() throws SAXException { }


  public void setDocumentLocator(Locator locator)  { }



  /**
   * startPrefixMapping is not passed to children, so prefixes declared on nested elements are also
   * stored on the root, and a repeated prefix keeps its last URI.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    namespaceMappings.put(prefix, uri);
  }

  public void startElement(String uri, String localName, String qname, Attributes atts) throws SAXException
  {
    Unmarshallable currentUNode,childUNode;
    currentUNode = getCurrentUNode();
    // While a child is current it gets the event, including start tags of its own nested elements.
    if (currentUNode != this) currentUNode.startElement(uri,localName,qname,atts);
    else {
      if (localName.equals("dependent-value-classe") && !zeus_thisNodeHandled) {
        int len = atts.getLength();
        for (int i = 0; i < len; i++) {
	  String __zeus_localName = atts.getLocalName(i);
	  String __zeus_value = atts.getValue(i);
	}
        zeus_thisNodeHandled = true;
      } else if (localName.equals("DVCclass") && dVCclass == null) {
        // The child is given this object as parent, made current, then passed the same start tag
        // so it handles its own tag and attributes.
        childUNode = DVCclassImpl.newInstance();
        childUNode.setParentUNode(getCurrentUNode());
        childUNode.setCurrentUNode(childUNode);
        setCurrentUNode(childUNode);
        childUNode.startElement(uri,localName,qname,atts);
        this.dVCclass = (DVCclassImpl) childUNode;
      } else if (localName.equals("property")) {
        childUNode = PropertyImpl.newInstance();
        childUNode.setParentUNode(getCurrentUNode());
        childUNode.setCurrentUNode(childUNode);
        setCurrentUNode(childUNode);
        childUNode.startElement(uri,localName,qname,atts);
        // Properties are appended in document order, after any set through newInstance's
        // prototype.
        propertyList.add(childUNode);
      } else {
        // Start tags that match no branch are ignored.
        return;
      }
    }
  }

  public void endElement(String uri, String localName, String qname) throws SAXException
  {
    Unmarshallable currentUNode,parentUNode;
    currentUNode = getCurrentUNode();
    if (currentUNode != this) currentUNode.endElement(uri,localName,qname);
    else {
      // Reached only for end tags arriving while this object is current; for a root made by
      // unmarshal the parent is null, so nothing changes.
      parentUNode = currentUNode.getParentUNode();
      if (parentUNode != null) parentUNode.setCurrentUNode(parentUNode);
    } 
  }

  public void characters(char[] cbuf, int start, int len) throws SAXException
  {
    Unmarshallable currentUNode;
    currentUNode = getCurrentUNode();
    if (currentUNode != this) currentUNode.characters(cbuf,start,len);
    else {
      // Text directly inside this element is not kept.
      String theValue = new String(cbuf,start,len);
    }
  }


  public void comment(char[] ch, int start, int len) throws SAXException { }


  public void warning(SAXParseException exception) throws SAXException  { if (errorHandler != null) errorHandler.warning(exception); }


  public void error(SAXParseException exception) throws SAXException
  {
    // When validating without a DOCTYPE, every error becomes this SAXException, which stops the
    // parse and becomes an IOException in unmarshal.
    if (validate && (!hasDTD)) throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    if (errorHandler != null) errorHandler.error(exception);
    else if (validate) throw exception;
  }


  public void fatalError(SAXParseException exception) throws SAXException
  {
    if (validate && (!hasDTD)) throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    // With no static handler and a DOCTYPE present, fatal errors are not rethrown here.
    if (errorHandler != null) errorHandler.fatalError(exception);
  }


  public void startDTD(String name, String publicId, String systemId) throws SAXException
  {
    // An empty or null name clears the DOCTYPE but leaves hasDTD as it was.
    if ((name == null) || (name.equals(""))) docTypeString = "";
    else {
      hasDTD = true;
      boolean hasExternalId = false;
      StringBuffer buf = new StringBuffer();
      buf.append("<!DOCTYPE ").append(name);
      if ((publicId != null) && (!publicId.equals(""))) {
        // A public id is always followed by the system id without the SYSTEM keyword, e.g.
        // ("root", "pub", "r.dtd") gives <!DOCTYPE root PUBLIC "pub" "r.dtd">; a name alone gives
        // <!DOCTYPE root>.
        buf.append(" PUBLIC \"").append(publicId).append("\"");
        hasExternalId = true;
      }
      if ((systemId != null) && (!systemId.equals(""))) {
        if (!hasExternalId) buf.append(" SYSTEM");
        buf.append(" \"").append(systemId).append("\"");
      }
      buf.append(">");
      docTypeString = buf.toString();
    }
  }
  
  /**
   * The remaining lexical callbacks do nothing, so entities, CDATA boundaries and comments are not
   * kept and marshal does not write them back.
   */
  public void endDTD() throws SAXException { }
  
  public void startEntity(String name) throws SAXException { }
  
  public void endEntity(String name) throws SAXException { }
  
  
  public void startCDATA() throws SAXException { }
  
  public void endCDATA() throws SAXException { }

}
