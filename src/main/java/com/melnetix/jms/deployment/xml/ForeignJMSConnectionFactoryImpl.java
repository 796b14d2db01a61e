/*
 * Reads and writes one ForeignJMSConnectionFactory XML element whose five attributes (Name,
 * RemoteJNDIName, Password, LocalJNDIName, UserName) map to string fields. Unmarshal builds an
 * instance through newInstance and registers it with a SAX parser as content, lexical and error
 * handler. The parse then fills the fields through the setters in startElement and records
 * namespace prefixes and the DOCTYPE. Marshal writes an XML declaration, the stored DOCTYPE and
 * one empty element carrying the namespace declarations and only those attributes whose set-flag
 * is true. The prototype, entity resolver and error handler are static, so every instance and
 * every unmarshal call shares them.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

public class ForeignJMSConnectionFactoryImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, ForeignJMSConnectionFactory
{
private String name;
/**
 * Each set-flag below becomes true when its setter runs, whether called directly or from a parsed
 * attribute. writeXMLRepresentation emits an attribute only when its flag is true, so an attribute
 * set to an empty string is written but one never set is left out.
 */
private boolean zeus_NameSet;
private String remoteJNDIName;
private boolean zeus_RemoteJNDINameSet;
private String password;
private boolean zeus_PasswordSet;
private String localJNDIName;
private boolean zeus_LocalJNDINameSet;
private String userName;
private boolean zeus_UserNameSet;

/**
 * Once a non-null prototype is set, newInstance and every unmarshal start from a copy of it, so
 * fields already set on the prototype, with their flags, appear in parsed results unless the
 * document supplies those attributes.
 */
public static void setPrototype(ForeignJMSConnectionFactoryImpl prototype)
  {
    ForeignJMSConnectionFactoryImpl.prototype = prototype;
  }

  public static ForeignJMSConnectionFactoryImpl newInstance()
  {
    try
      {
        // This class does not override clone, so Object.clone makes a shallow copy. The copy
        // then gets its own namespaceMappings map and a cleared handled flag, and carries the
        // other field values.
        if (prototype == null) return new ForeignJMSConnectionFactoryImpl();
        ForeignJMSConnectionFactoryImpl copy = (ForeignJMSConnectionFactoryImpl) prototype.clone();
        // Without a separate map, prefixes recorded while parsing into the copy would be added to
        // the prototype's map, which it shares after the shallow clone.
        copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
        // A prototype that had already handled a root element would otherwise make the copy skip
        // the attributes of its own root in startElement.
        copy.zeus_thisNodeHandled = false;
        return copy;
      }
    catch (CloneNotSupportedException exc)
      {
        return null;
      }
   }

  /**
   * A fresh instance marshals to the declaration, a blank line, an empty line for the DOCTYPE and
   * then <ForeignJMSConnectionFactory/>, since every flag is false and no namespaces are recorded.
   */
  public ForeignJMSConnectionFactoryImpl()
  {
    zeus_NameSet = false;
    zeus_RemoteJNDINameSet = false;
    zeus_PasswordSet = false;
    zeus_LocalJNDINameSet = false;
    zeus_UserNameSet = false;
    docTypeString = "";
    hasDTD = false;
    validate = false;
    namespaceMappings = new HashMap();
  }

  public String getName()
  {
    return name;
  }

  public void setName(String name)
  {
    this.name = name;
    zeus_NameSet = true;
  }


  public String getRemoteJNDIName()
  {
    return remoteJNDIName;
  }

  public void setRemoteJNDIName(String remoteJNDIName)
  {
    this.remoteJNDIName = remoteJNDIName;
    zeus_RemoteJNDINameSet = true;
  }


  public String getPassword()
  {
    return password;
  }

  public void setPassword(String password)
  {
    this.password = password;
    zeus_PasswordSet = true;
  }


  public String getLocalJNDIName()
  {
    return localJNDIName;
  }

  public void setLocalJNDIName(String localJNDIName)
  {
    this.localJNDIName = localJNDIName;
    zeus_LocalJNDINameSet = true;
  }


  public String getUserName()
  {
    return userName;
  }

  public void setUserName(String userName)
  {
    this.userName = userName;
    zeus_UserNameSet = true;
  }



  private Unmarshallable zeus_currentUNode;
  private Unmarshallable zeus_parentUNode;

  private boolean zeus_thisNodeHandled = false;

  private String docTypeString;
  private String outputEncoding;

  private boolean hasDTD;
  private boolean validate;
  private Map namespaceMappings;

  private static EntityResolver entityResolver;
  private static ErrorHandler errorHandler;

  private static ForeignJMSConnectionFactoryImpl prototype = null;

  /**
   * This reuses the DOCTYPE builder used during parsing, so a non-empty root name also sets
   * hasDTD, and a null or empty root name clears the stored DOCTYPE. The shown startDTD throws no
   * SAXException, so the empty catch has nothing to swallow from it.
   */
  public void setDocType(String rootElem, String publicID, String systemID)
    {
      try
        {
          startDTD(rootElem, publicID, systemID);
        }
      catch (SAXException exc)
        {}
    }

  public void setOutputEncoding(String encoding)
    {
      outputEncoding = encoding;
    }

  /**
   * The finally block closes the file stream if writing fails. On success the stream has already
   * been closed through the writer that marshal(Writer) closes.
   */
  public void marshal(File file) throws IOException
    {
      OutputStream out = new FileOutputStream(file);
      try
        {
          marshal(out);
        }
      finally
        {
          out.close();
        }
    }

  public void marshal(OutputStream out) throws IOException
    {
      // The writer's charset matches the name that marshal(Writer) puts in the declaration, UTF-8
      // when none was set. An unknown encoding name makes OutputStreamWriter throw
      // UnsupportedEncodingException, which is an IOException.
      marshal(new OutputStreamWriter(out, (outputEncoding != null) ? outputEncoding : "UTF-8"));
    }

  /**
   * Output order is the declaration, a blank line, the DOCTYPE string (possibly empty), a newline
   * and the element. The writer is closed at the end, so the caller cannot append to it
   * afterwards.
   */
  public void marshal(Writer out) throws IOException
    {
      out.write("<?xml version=\"1.0\" ");
      if (outputEncoding != null)
        {
          out.write("encoding=\"");
          out.write(outputEncoding);
          out.write("\"?>\n\n");
        }
      else
          out.write("encoding=\"UTF-8\"?>\n\n");

      out.write(docTypeString);
      out.write("\n");

      writeXMLRepresentation(out, "");
      out.flush();
      out.close();
    }

  /**
   * Namespace declarations come first, each followed by a newline and eight spaces. The attributes
   * follow in the fixed order Name, RemoteJNDIName, Password, LocalJNDIName, UserName, whatever
   * their order in the parsed input.
   */
  protected void writeXMLRepresentation(Writer out, String indent) throws IOException
      {
        out.write(indent);
        out.write("<" + "ForeignJMSConnectionFactory");
        for (Iterator it = namespaceMappings.keySet().iterator(); it.hasNext(); )
          {
            String key = (String) it.next();
            String value = (String) namespaceMappings.get(key);
            out.write(" " + "xmlns");
            // A blank prefix is written as a default namespace. For example, "" mapped to "urn:x"
            // gives xmlns="urn:x", while "a" mapped to "urn:a" gives xmlns:a="urn:a".
            if (! key.trim().equals("")) out.write(":" + key);
            out.write("=\"" + value + "\"\n        ");
          }
          if (zeus_NameSet)
      {
        out.write(" Name=");
        out.write("\"");
        // A set flag with a null value reaches escapeAttributeValue with null, and its length()
        // call then throws NullPointerException.
        out.write(escapeAttributeValue(name));
        out.write("\"");
      }
          if (zeus_RemoteJNDINameSet)
      {
        out.write(" RemoteJNDIName=");
        out.write("\"");
        out.write(escapeAttributeValue(remoteJNDIName));
        out.write("\"");
      }
          if (zeus_PasswordSet)
      {
        out.write(" Password=");
        out.write("\"");
        out.write(escapeAttributeValue(password));
        out.write("\"");
      }
          if (zeus_LocalJNDINameSet)
      {
        out.write(" LocalJNDIName=");
        out.write("\"");
        out.write(escapeAttributeValue(localJNDIName));
        out.write("\"");
      }
          if (zeus_UserNameSet)
      {
        out.write(" UserName=");
        out.write("\"");
        out.write(escapeAttributeValue(userName));
        out.write("\"");
      }
    out.write("/>\n");
      }

   
  /**
   * Double quotes, ampersands and less-than signs are replaced, for example a"b becomes a&quot;b. The value must not be null,
   * since length() is called on it.
   */
  private String escapeAttributeValue(String value)
  {
    String result = value;
    // After a replacement, n moves past the '&' that was just inserted. For a"b, n=1 turns it into
    // a&quot;b and n=2 reads 'q', so the new '&' is never escaped a second time.
    for (int n = 0; n < result.length(); n++)
      {
        char c = result.charAt(n); 
        if (c == '"') result = result.substring(0, n) + "&quot;" + result.substring(n + 1);
        else if (c == '&') result = result.substring(0, n) + "&amp;" + result.substring(n + 1);
        else if (c == '<') result = result.substring(0, n) + "&lt;" + result.substring(n + 1);
      }
    return result;
  }

  /**
   * Replaces < and > only, for example a<b becomes a&lt;b. The scan continues through the inserted
   * entity, which holds neither character.
   */
  private String escapeTextValue(String value)
  {
    String result = value;
    for (int n = 0; n < result.length(); n++)
      {
        char c = result.charAt(n); 
        if (c == '<') result = result.substring(0, n) + "&lt;" + result.substring(n + 1);
        else if (c == '>') result = result.substring(0, n) + "&gt;" + result.substring(n + 1);// 进行转义
      }
    return result;
  }

  
   

  /**
   * The resolver is static, so it applies to every unmarshal call made after it is set, for all
   * instances.
   */
  public static void setEntityResolver(EntityResolver resolver)
    {
      entityResolver = resolver;
    }

  /**
   * This static handler receives the warnings and errors forwarded by warning, error and
   * fatalError of any instance during parsing.
   */
  public static void setErrorHandler(ErrorHandler handler)
    {
      errorHandler = handler;
    }

  public static ForeignJMSConnectionFactory unmarshal(File file) throws IOException
    {
      return unmarshal(file, false);
    }

  /**
   * The file stream is closed in the finally block whether parsing succeeds or throws.
   */
  public static ForeignJMSConnectionFactory unmarshal(File file, boolean validate) throws IOException
    {
      InputStream in = new FileInputStream(file);
      try
        {
          return unmarshal(in, validate);
        }
      finally
        {
          in.close();
        }
    }

  /**
   * The overloads without a flag parse with validation off.
   */
  public static ForeignJMSConnectionFactory unmarshal(InputStream in) throws IOException
    {
      return unmarshal(new InputSource(in), false);
    }

  public static ForeignJMSConnectionFactory unmarshal(InputStream in, boolean validate) throws IOException
    {
      return unmarshal(new InputSource(in), validate);
    }

  public static ForeignJMSConnectionFactory unmarshal(Reader in) throws IOException
    {
      return unmarshal(in, false);
    }

  public static ForeignJMSConnectionFactory unmarshal(Reader in, boolean validate) throws IOException
    {
      return unmarshal(new InputSource(in), validate);
    }

  /**
   * The result is its own current node and has no parent, so endElement on the root has nothing to
   * hand control back to. The parser class comes from the org.xml.sax.driver system property, with
   * Xerces as the default. SAX failures are turned into IOExceptions that keep only the message.
   */
  private static ForeignJMSConnectionFactory unmarshal(InputSource xmlSource, boolean validate) throws IOException
    {
      final ForeignJMSConnectionFactoryImpl result = newInstance();
      result.setValidating(validate);
      result.setCurrentUNode(result);
      result.setParentUNode(null);
      XMLReader xmlReader = null;
      String parserClassName = System.getProperty("org.xml.sax.driver",
        "org.apache.xerces.parsers.SAXParser");
      try
        {
          xmlReader = XMLReaderFactory.createXMLReader(parserClassName);
          if (entityResolver != null)
              xmlReader.setEntityResolver(entityResolver);
          xmlReader.setErrorHandler(result);
          // Registering as lexical handler makes the parser call startDTD, so a DOCTYPE in the
          // input is stored and written again by marshal. A parser that does not recognize this
          // property throws a SAXException, which is reported as "Could not load XML parser".
          xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler",
            result); 
          xmlReader.setContentHandler(result);
        }
      catch (SAXException exc)
        {
          throw new IOException("Could not load XML parser: " + exc.getMessage());
        }
      try
        {
          xmlReader.setFeature("http://xml.org/sax/features/validation",
            new Boolean(validate));
          // With namespaces on, startElement receives local names and startPrefixMapping is
          // called. With namespace-prefixes off, xmlns declarations do not show up among the
          // element's attributes.
          xmlReader.setFeature("http://xml.org/sax/features/namespaces", true);
          xmlReader.setFeature("http://xml.org/sax/features/namespace-prefixes",
            false);
          // Do not resolve external general entities (XXE)
          xmlReader.setFeature("http://xml.org/sax/features/external-general-entities",
            false);
          xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities",
            false);
          try
            {
              // This feature belongs to Xerces, so another parser may reject it. That SAXException
              // is ignored so that parsing still goes ahead.
              xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                false);
            }
          catch (SAXException exc)
            {}
          xmlReader.parse(xmlSource);
        }
      catch (SAXException exc)
        {
          // Exceptions thrown from error or fatalError during the parse end up here as
          // IOExceptions too.
          throw new IOException("Error parsing XML document: " + exc.getMessage());
        }
      return result;
    }


 

  public Unmarshallable getParentUNode()
    { 
      return zeus_parentUNode; 
    }

  public void setParentUNode(Unmarshallable parentUNode)
    { 
      zeus_parentUNode = parentUNode; 
    }

  public Unmarshallable getCurrentUNode()
    { 
      return zeus_currentUNode; 
    }

  public void setCurrentUNode(Unmarshallable currentUNode)
    { 
      zeus_currentUNode = currentUNode; 
    }

  public void setValidating(boolean validate)
    { 
      this.validate = validate; 
    }




  public void startDocument() throws SAXException
    {

    }

  public void setDocumentLocator(Locator loc)
    {

    }

  /**
   * Every prefix declared anywhere in the input is kept, and a repeated prefix overwrites its
   * earlier URI. Mappings copied from the prototype stay in the map as well.
   */
  public void startPrefixMapping(String prefix, String uri) throws SAXException
    {
      namespaceMappings.put(prefix, uri);
    }

  public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException
    {
      Unmarshallable currentNode = getCurrentUNode();
      // When another node is current, every event goes to that node, so a parent/child chain of
      // Unmarshallable objects can share one parser.
      if (currentNode != this)
        {
          currentNode.startElement(namespaceURI, localName, qName, attrs);
        }
      else if (localName.equals("ForeignJMSConnectionFactory") && ! zeus_thisNodeHandled)
        {
          // Only the first element whose local name is ForeignJMSConnectionFactory is read, and
          // its namespace is not checked. Attributes with other names are ignored, and each one
          // present overrides any value copied from the prototype.
          int length = attrs.getLength();
          for (int i = 0; i < length; i++)
            {
              String attName = attrs.getLocalName(i);
              String attValue = attrs.getValue(i);
              if (attName.equals("Name")) setName(attValue);
              if (attName.equals("RemoteJNDIName")) setRemoteJNDIName(attValue);
              if (attName.equals("Password")) setPassword(attValue);
              if (attName.equals("LocalJNDIName")) setLocalJNDIName(attValue);
              if (attName.equals("UserName")) setUserName(attValue);
            }
          // Once the flag is set, a later or nested element with the same name no longer changes
          // the fields.
          zeus_thisNodeHandled = true;
        }
    }

  public void endElement(String namespaceURI, String localName, String qName) throws SAXException
    {
      Unmarshallable currentNode = getCurrentUNode();
      if (currentNode != this)
        {
          currentNode.endElement(namespaceURI, localName, qName);
        }
      else
        {
          // Here the current node is this instance, so this reads its own parent. For a top-level
          // unmarshal the parent is null and nothing happens, but a nested instance hands control
          // back to its parent.
          Unmarshallable parentNode = getCurrentUNode().getParentUNode();
          if (parentNode != null)
              parentNode.setCurrentUNode(parentNode);
        }
    }

  public void characters(char[] data, int offset, int length) throws SAXException
    {
      Unmarshallable currentNode = getCurrentUNode();
      if (currentNode != this)
        {
          // Text directly inside this element is not stored in any field.
          currentNode.characters(data, offset, length);
        }
      else
        {
          String content = new String(data, offset, length);
        }
    }

  public void comment(char[] data, int offset, int length) throws SAXException
    {
     
    }

  /**
   * Warnings are dropped when no static handler is set.
   */
  public void warning(SAXParseException exc) throws SAXException
    {
      if (errorHandler != null)
          errorHandler.warning(exc);
    }

  /**
   * When validating and the input had no DOCTYPE, any recoverable error aborts the parse with a
   * fixed message. Otherwise the error goes to the static handler, and without one it aborts only
   * when validating. For example, with validate false and no handler, the error is ignored.
   */
  public void error(SAXParseException exc) throws SAXException
    {
      if (validate && ! hasDTD)
        {
          throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
      if (errorHandler != null)
          errorHandler.error(exc);
      else if (validate)
          throw exc;
    }

  /**
   * Uses the same DOCTYPE check as error, and otherwise passes the error on only when a static
   * handler exists.
   */
  public void fatalError(SAXParseException exc) throws SAXException
    {
      if (validate && ! hasDTD)
        {
          throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
      if (errorHandler != null)
          errorHandler.fatalError(exc);
    }

   
  /**
   * Builds the DOCTYPE from the parts that are present. Name root with public P and system s.dtd
   * gives <!DOCTYPE root PUBLIC "P" "s.dtd">, and system only gives <!DOCTYPE root SYSTEM
   * "s.dtd">. An empty name clears the string but leaves hasDTD unchanged.
   */
  public void startDTD(String name, String publicID, String systemID) throws SAXException
    {
      if (name == null || name.equals("")) docTypeString = "";
      else
        {
          hasDTD = true;
          StringBuffer docTypeBuffer = new StringBuffer();
          boolean publicExists = false;
          docTypeBuffer.append("<!DOCTYPE ").append(name);
          if (publicID != null && ! publicID.equals(""))
            {
              docTypeBuffer.append(" PUBLIC \"").append(publicID).append("\"");
              publicExists = true;
            }
          if (systemID != null && ! systemID.equals(""))
            {
              if (! publicExists)
                  docTypeBuffer.append(" SYSTEM");
              docTypeBuffer.append(" \"").append(systemID).append("\"");
            }
          docTypeBuffer.append(">");
          docTypeString = docTypeBuffer.toString();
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

  public void startCDATA() throws SAXException
    {

    }

  public void endCDATA() throws SAXException
    {

    }

  }
