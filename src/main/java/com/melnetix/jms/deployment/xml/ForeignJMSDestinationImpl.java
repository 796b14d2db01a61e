/*
 * Holds the three attributes of one ForeignJMSDestination element, builds instances by parsing XML
 * with SAX, and writes them back out as XML. Each public unmarshal overload leads to a private one
 * that gets a node from newInstance. That method registers the node as the parser's content, error
 * and lexical handler before parsing, so the node fills its own fields, records namespace prefixes
 * and keeps any DOCTYPE. marshal writes an XML declaration, the stored DOCTYPE text and one
 * self-closing element carrying those namespace mappings and only the attributes whose setters
 * ran. The entity resolver, error handler and prototype are static, so they apply to every
 * instance and every parse.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class ForeignJMSDestinationImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, ForeignJMSDestination
{
  //========
  // member variables  
  //======== 

  private String name;
  /**
   * Each attribute has a flag that only its setter sets, so a never-set attribute can be told
   * apart from one set to any value; writeXMLRepresentation emits only the flagged ones.
   */
  private boolean zeus_NameSet;
  private String remoteJNDIName;
  private boolean zeus_RemoteJNDINameSet;
  private String localJNDIName;
  private boolean zeus_LocalJNDINameSet;
  private String docTypeString;
  private String outputEncoding;
  /**
   * startElement, endElement and characters handle an event themselves only while the current node
   * is this object; otherwise they forward the event to the current node.
   */
  private Unmarshallable zeus_currentUNode;
  private Unmarshallable zeus_parentUNode;
  /**
   * Set once the first ForeignJMSDestination element has been read, so later elements of that name
   * cannot overwrite its attributes.
   */
  private boolean zeus_thisNodeHandled = false;
  /**
   * hasDTD is set by startDTD when it gets a non-empty name, and validate is set by setValidating;
   * together they decide how error and fatalError react.
   */
  private boolean hasDTD;
  private boolean validate;
  /**
   * Maps prefix to URI; startPrefixMapping fills it and writeXMLRepresentation writes each entry
   * back out as an xmlns attribute.
   */
  private Map namespaceMappings;

  /**
   * These statics are shared by every instance, so setting one changes every later parse or
   * newInstance call.
   */
  private static EntityResolver entityResolver;
  private static ErrorHandler errorHandler;
  private static ForeignJMSDestinationImpl prototype = null;

  //================
  // Constructors
  //================

  /**
   * Set the prototype instance (to be cloned 
   * whenever a new instance is requested).
   */
  public static void setPrototype(ForeignJMSDestinationImpl newPrototype) { prototype = newPrototype; }
  
  /**
   * Factory method - returns a new instance clone of this
   * class, or null.
   */
  public static ForeignJMSDestinationImpl newInstance() 
  {
    try
    {
      if (prototype != null)
      {
        ForeignJMSDestinationImpl copy = (ForeignJMSDestinationImpl) prototype.clone();
        // Object.clone copies fields shallowly, so without a fresh map the copy and the prototype
        // would share and alter one namespace map.
        copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
        // Reset so the copy reads its own element even if the prototype had already handled one.
        copy.zeus_thisNodeHandled = false;
        return copy;
      }
      return new ForeignJMSDestinationImpl();
    }
    catch (CloneNotSupportedException e)
    {
      // this should never happen
      return null; 
    }
  }

  public ForeignJMSDestinationImpl()
  {
    zeus_NameSet = false;
    zeus_RemoteJNDINameSet = false;
    zeus_LocalJNDINameSet = false;
    docTypeString = "";
    hasDTD = false;
    validate = false;
    namespaceMappings = new HashMap();
  }

  //================
  // ForeignJMSDestination methods
  //================

  public String getName()
  {
    return name;
  }

  public void setName(String value)
  {
    this.name = value;
    zeus_NameSet = true;
  }

  public String getRemoteJNDIName()
  {
    return remoteJNDIName;
  }

  public void setRemoteJNDIName(String value)
  {
    this.remoteJNDIName = value;
    zeus_RemoteJNDINameSet = true;
  }

  public String getLocalJNDIName()
  {
    return localJNDIName;
  }

  public void setLocalJNDIName(String value)
  {
    this.localJNDIName = value;
    zeus_LocalJNDINameSet = true;
  }

  //================
  // Misc methods
  //================

  public void setDocType(String rootElement, String publicID, String systemID)
  {
    // Reuses the parse-time DOCTYPE builder, so a non-empty rootElement here also sets hasDTD.
    try
    {
      startDTD(rootElement, publicID, systemID);
    }
    catch (SAXException e)
    { 
      // will never happen, as startDTD does not throw
    } 
  }
  
  public void setOutputEncoding(String encoding)
  {
    outputEncoding = encoding;
  }

  public void marshal(File file) throws IOException
  {
    OutputStream stream = new FileOutputStream(file);
    try
    {
      marshal(stream);
    }
    finally
    {
      // Closed in finally, so the file handle is released even when writing throws.
      stream.close();
    }
  }

  public void marshal(OutputStream stream) throws IOException
  {
    // The same encoding name drives the writer here and is written into the declaration by
    // marshal(Writer), so the bytes and the declaration agree; with no encoding set, both use
    // UTF-8.
    marshal(new OutputStreamWriter(stream, outputEncoding != null ? outputEncoding : "UTF-8"));
  }

  public void marshal(Writer writer) throws IOException
  {
    writer.write("<?xml version=\"1.0\" ");
    
    if (outputEncoding != null)
    {
      writer.write("encoding=\"");
      writer.write(outputEncoding);
      writer.write("\"?>\n\n");
    }
    else
    {
      // default encoding is UTF-8
      writer.write("encoding=\"UTF-8\"?>\n\n");
    }
    
    // docTypeString is empty unless a DOCTYPE was set or parsed, in which case only a blank line
    // appears before the element.
    writer.write(docTypeString);
    writer.write("\n");
    
    writeXMLRepresentation(writer, "");
    writer.flush();
    // The writer is closed once the element is written, so the caller cannot append to it
    // afterwards.
    writer.close();
  }

  protected void writeXMLRepresentation(Writer writer, String currentIndent) throws IOException
  {
    writer.write(currentIndent);  
    writer.write("<ForeignJMSDestination");
    // HashMap iteration order is unspecified, so the xmlns attributes may come out in any order.
    Iterator namespaces = namespaceMappings.keySet().iterator();
    String prefix;
    String uri;

    while (namespaces.hasNext())
    {
      prefix = (String) namespaces.next();
      uri = (String) namespaceMappings.get(prefix);
      writer.write(" xmlns");
      // A blank prefix is the default namespace and is written as a bare xmlns attribute.
      if (!prefix.trim().equals("")) { writer.write(":"); writer.write(prefix);}
      writer.write("=\"");
      writer.write(uri);
      // Each namespace declaration ends with a newline and indentation, so the following
      // attributes begin on a continuation line.
      writer.write("\"\n        "); 
    }
    
    if (zeus_NameSet)
    {
      writer.write(" Name=\"");
      writer.write(escapeAttributeValue(name));
      writer.write("\"");
    }
    if (zeus_RemoteJNDINameSet)
    {
      writer.write(" RemoteJNDIName=\"");
      writer.write(escapeAttributeValue(remoteJNDIName));
      writer.write("\"");
    }
    if (zeus_LocalJNDINameSet)
    {
      writer.write(" LocalJNDIName=\"");
      writer.write(escapeAttributeValue(localJNDIName));
      writer.write("\"");
    }
    
    writer.write("/>\n");
  }

  private String escapeAttributeValue(String original)
  {
    // any double quotes, ampersands and less-than signs will need to be escaped
    
    String result = original;
    // After a quote is replaced, index i sits on the inserted '&' and the scan continues through
    // "quot;", which holds no quote. For example, a"b becomes a&quot;b.
    for (int i=0; i<result.length(); i++)
    {
      if (result.charAt(i) == '\"')
      {
        result =  (new StringBuffer()).append(result.substring(0,i)).append("&quot;").append(result.substring(i+1)).toString();
      }
      else if (result.charAt(i) == '&')
      {
        // After the replacement, i moves past the inserted '&' on the next step, so it is never
        // escaped a second time; for example, a&b becomes a&amp;b.
        result =  (new StringBuffer()).append(result.substring(0,i)).append("&amp;").append(result.substring(i+1)).toString();
      }
      else if (result.charAt(i) == '<')
      {
        result =  (new StringBuffer()).append(result.substring(0,i)).append("&lt;").append(result.substring(i+1)).toString();
      }
    }  
    
    return result;
  }
  
  private String escapeTextValue(String original)
  {
    // any > or < need to be escaped

    String result = original;
    char charAt;
    
    // The inserted "&lt;" and "&gt;" contain no '<' or '>', so rescanning them changes nothing.
    // For example, a<b becomes a&lt;b.
    for (int i=0; i<result.length(); i++)
    {
      charAt = result.charAt(i);
      if (charAt == '<')
      {
        result = (new StringBuffer()).append(result.substring(0,i)).append("&lt;").append(result.substring(i+1)).toString();
      }
      else if (charAt == '>')
      {
        result = (new StringBuffer()).append(result.substring(0,i)).append("&gt;").append(result.substring(i+1)).toString();
      }
    }
    
    return result;
  }
  
  /**
   * All parsing done within <CODE>unmarshal()</CODE>
   * will use this <CODE>EntityResolver</CODE>
   */
  public static void setEntityResolver(EntityResolver resolver)
  {
    // Static, so the resolver applies to every later unmarshal call, not only to one instance.
    entityResolver = resolver;
  }

  /**
   * All parsing done within <CODE>unmarshal()</CODE>
   * will use this <CODE>ErrorHandler</CODE>
   */
  public static void setErrorHandler(ErrorHandler handler)
  {
    // The node forwards warnings, errors and fatal errors to this handler, except when the
    // missing-DTD rule throws first.
    errorHandler = handler;
  }

  public static ForeignJMSDestination unmarshal(File file) throws IOException
  {
    // The overloads without a flag parse with validation off.
    return unmarshal(file, false);
  }
  
  public static ForeignJMSDestination unmarshal(File file, boolean validating) throws IOException
  {
    InputStream stream = new FileInputStream(file);
    try
    {
      return unmarshal(stream, validating);
    }
    finally
    {
      stream.close();
    }
  }
  
  public static ForeignJMSDestination unmarshal(InputStream stream) throws IOException
  {
    return unmarshal(new InputSource(stream), false);
  }

  public static ForeignJMSDestination unmarshal(InputStream stream, boolean validating) throws IOException
  {
    return unmarshal(new InputSource(stream), validating);
  }


  public static ForeignJMSDestination unmarshal(Reader reader) throws IOException
  {
    return unmarshal(reader, false);
  }

  public static ForeignJMSDestination unmarshal(Reader reader, boolean validating) throws IOException
  {
    return unmarshal(new InputSource(reader), validating);
  }
  
  private static ForeignJMSDestination unmarshal(InputSource source, boolean validating) throws IOException
  {
    ForeignJMSDestinationImpl node = ForeignJMSDestinationImpl.newInstance();
    node.setValidating(validating);
    // The node starts as its own current node with no parent, so it handles the events directly
    // and endElement never passes control upward.
    node.setCurrentUNode(node);
    node.setParentUNode(null);
    
    XMLReader parser = null;

    // The driver class comes from the org.xml.sax.driver system property, falling back to the
    // Xerces parser class; if it cannot be loaded, the SAXException is turned into the IOException
    // below.
    String driverClass = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
    
    try
    {
      parser = XMLReaderFactory.createXMLReader(driverClass);

      if (entityResolver != null)
      {
        parser.setEntityResolver(entityResolver);
      }
      
      // With the node as error handler, every parser error passes through error or fatalError,
      // which then consult the static errorHandler.
      parser.setErrorHandler(node);
      // Registering the lexical handler lets startDTD see the DOCTYPE, which sets hasDTD and keeps
      // docTypeString for remarshalling.
      parser.setProperty("http://xml.org/sax/properties/lexical-handler", node);

      
      // the node itself handles the parse events
      parser.setContentHandler(node);
    }
    catch (SAXException e)
    {
      // Only the message survives in the IOException; the exception object itself is not attached.
      throw new IOException("Could not load XML parser: " + e.getMessage());
    }

    try
    {
      parser.setFeature("http://xml.org/sax/features/validation", new Boolean(validating));
      // With namespaces on and prefixes off, startPrefixMapping receives each declaration and
      // startElement gets local names, while xmlns attributes stay out of the Attributes list.
      parser.setFeature("http://xml.org/sax/features/namespaces", true);
      parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
      // external entities are not resolved
      try
      {
        // This has its own try, so a parser lacking these features still goes on to parse.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      }
      catch (SAXException e)
      {
        // the parser does not support these features
      }
      // The external DTD is needed only for validation.
      if (!validating)
      {
        try
        {
          // This Xerces feature stops the parser fetching an external DTD; other parsers may
          // reject it, which is ignored.
          parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException e)
        {
          // the parser does not support this feature
        }
      }
      parser.parse(source);
    }
    catch (SAXException e)
    {
      // Exceptions thrown from the error callbacks during parsing arrive here and are rethrown as
      // IOException.
      throw new IOException("Error parsing XML document: " + e.getMessage());
    }
    
    
    // If no ForeignJMSDestination element appeared, the node is returned with every attribute
    // unset.
    return node;
  }

  //================
  // Unmarshallable interface
  //================
  
  public Unmarshallable getParentUNode()
  {
    return this.zeus_parentUNode;
  }
  
  public void setParentUNode(Unmarshallable parent)
  {
    this.zeus_parentUNode = parent;
  }
  
  public Unmarshallable getCurrentUNode()
  {
    return this.zeus_currentUNode;
  }
  
  public void setCurrentUNode(Unmarshallable current)
  {
    this.zeus_currentUNode = current;
  }
  
  public void setValidating(boolean validate)
  {
    this.validate = validate;
  }
  
  //================
  // SAX ContentHandler implementation methods
  //================

  public void startDocument() throws SAXException
  {
  }
  
  public void setDocumentLocator(Locator locator)
  {
  }

  /**
   * Every declaration in the document lands in this one map, whatever element it appears on; a
   * repeated prefix keeps the last URI seen.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException
  {
    // remember this mapping - required when
    // unmarshalling and remarshalling without changes...
    namespaceMappings.put(prefix, uri);
  }

  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    Unmarshallable currentUNode = getCurrentUNode();

    if (currentUNode == this)
    {
      // The first element with this local name is read at any depth; other elements are ignored
      // while this node is current.
      if (localName.equals("ForeignJMSDestination") && !zeus_thisNodeHandled)
      {
        // this is an element of our type - process it     

        int len = attributes.getLength();
        
        String attName;
        String attValue;
        
        for (int i=0; i<len; i++)
        {
          attName = attributes.getLocalName(i);
          attValue = attributes.getValue(i);
      
          // Attributes are matched by exact, case-sensitive local name; unknown ones are skipped.
          if (attName.equals("Name")) { setName(attValue); }
          if (attName.equals("RemoteJNDIName")) { setRemoteJNDIName(attValue); }
          if (attName.equals("LocalJNDIName")) { setLocalJNDIName(attValue); }
        }
        
        // finished handling this node
        zeus_thisNodeHandled = true; 
      }
    }
    else 
    {
      // take corrective action and send the event to the current node...
      currentUNode.startElement(uri, localName, qName, attributes);
    }
  }

  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    Unmarshallable currentUNode = getCurrentUNode();
    Unmarshallable parentUNode;
    
    if (currentUNode == this)
    {
      // the current node has ended
      parentUNode = getCurrentUNode().getParentUNode();
      // With no parent, as after unmarshal, an element end changes nothing; with a parent, any
      // element end hands control back so the parent receives the following events.
      if (parentUNode != null)
      {
        parentUNode.setCurrentUNode(parentUNode);
      }
    }
    else
    {
      // take corrective action and send the event to the current node...
      currentUNode.endElement(uri, localName, qName);
    }
  }

  public void characters(char[] chars, int start, int length) throws SAXException
  {
    Unmarshallable currentUNode = getCurrentUNode();
    // Character data is not kept while this node is current.
    if (currentUNode == this)
    {
      String s = new String(chars, start, length);
    }
    else
    {
      // take corrective action and send the event to the current node...
      currentUNode.characters(chars, start, length);
    }
  }

  public void comment(char[] chars, int start, int length) throws SAXException
  {
  }

  //================
  // SAX ErrorHandler implementation methods
  //================
  
  public void warning(SAXParseException exception) throws SAXException
  {
    // Without an errorHandler, warnings are dropped and parsing goes on.
    if (this.errorHandler != null)
    {
      this.errorHandler.warning(exception);
    }
  }
  
  public void error(SAXParseException exception) throws SAXException
  {
    // With validation on and no DOCTYPE seen, every error is reported as a missing DTD and the
    // original message is lost. Without an errorHandler, other errors are ignored unless validating.
    if (validate && !hasDTD)
    {
      throw new SAXException("Validation is turned on, but no DTD has been specified " +
        "in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
    else
    {
      if (this.errorHandler != null)
      {
        this.errorHandler.error(exception);
      }
      else if (validate)
      {
        throw exception;
      }
    }
  }
  
  public void fatalError(SAXParseException exception) throws SAXException
  {
    // Same missing-DTD check as error; when it does not apply and no errorHandler is set, nothing
    // is thrown here.
    if (validate && !hasDTD)
    {
      throw new SAXException("Validation is turned on, but no DTD has been specified " +
        "in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
    else
    {
      if (this.errorHandler != null)
      {
        this.errorHandler.fatalError(exception);
      }
    }
  }

  //================
  // SAX LexicalHandler implementation methods
  //================
  
  public void startDTD(String name, String publicID, String systemID) throws SAXException
  {
    // no check is made here to see if the
    // the name given matches the class!
    
    if (name == null || name.equals(""))
    {
      // no DTD               
      this.docTypeString = "";
    }
    else
    {
      // hasDTD stays true once set; a later call with an empty name clears docTypeString but
      // leaves hasDTD set.
      this.hasDTD = true;

      StringBuffer result = new StringBuffer();
      boolean hasPublicID = false;
      
      result.append("<!DOCTYPE ").append(name);
  
      if (publicID != null && !publicID.equals(""))
      {
        hasPublicID = true;
        result.append(" PUBLIC \"").append(publicID).append("\"");
      }
      if (systemID != null && !systemID.equals(""))
      {
        // SYSTEM is written only without a public ID, because PUBLIC is followed directly by both
        // IDs: root, p and s.dtd give <!DOCTYPE root PUBLIC "p" "s.dtd">, while root and s.dtd
        // alone give <!DOCTYPE root SYSTEM "s.dtd">.
        if (!hasPublicID)
        {
          result.append(" SYSTEM");
        }
        
        result.append(" \"").append(systemID).append("\"");
      }
      
      result.append(">");
      
      this.docTypeString = result.toString();
    }
  }
  
  public void endDTD() throws SAXException
  {
  }
  
  public void startEntity(String name) throws SAXException
  {
  }
  
  public void endEntity(String name) throws SAXException
  {
  }

  /**
   * CDATA boundaries need no handling, since character data is not kept anyway.
   */
  public void startCDATA() throws SAXException
  {
  }
  
  public void endCDATA() throws SAXException
  {
  }
  
}
