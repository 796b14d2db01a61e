package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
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
 * @zeus-xml-name column-name
 * @zeus-xml-attributes {}
 * @zeus-xml-elements {}
 */
public class ColumnNameImpl extends DefaultHandler implements Cloneable,Unmarshallable,LexicalHandler,ColumnName
{
  /**
   * Text content of the element; null until it is set or parsed, and set to "" by endElement when
   * the element had no text.
   */
  private String value;
  /**
   * Only setValue sets this flag; parsing writes value directly and leaves it false.
   */
  private boolean zeus_ValueSet;
  private String docTypeString;
  private String outputEncoding;
  private Unmarshallable zeus_currentUNode;
  private Unmarshallable zeus_parentUNode;
  private boolean zeus_thisNodeHandled = false;
  private boolean hasDTD;
  private boolean validate;
  private Map namespaceMappings;
  /**
   * Static, so one resolver and one error handler are shared by every unmarshal of this class; set
   * them before parsing starts.
   */
  private static EntityResolver entityResolver;
  private static ErrorHandler errorHandler;

   public static void setPrototype(ColumnNameImpl instance)
   {
      prototype = instance;
   }

   /**
    * Returns a clone of the registered prototype if there is one, else a fresh instance. The clone
    * is an Object.clone copy with its own namespaceMappings map and the handled flag reset. Returns
    * null if cloning throws.
    */
   public static ColumnNameImpl newInstance()
   {
      try
      {
         if(prototype == null)
         {
            return new ColumnNameImpl();
         }
         ColumnNameImpl copy = (ColumnNameImpl)prototype.clone();
         copy.namespaceMappings = new HashMap(copy.namespaceMappings);
         copy.zeus_thisNodeHandled = false;
         return copy;
      }
      catch(CloneNotSupportedException ex)
      {
         return null;
      }
   }

  private static ColumnNameImpl prototype = null;

  public       ColumnNameImpl()
  {
    this.zeus_ValueSet = false;
    docTypeString = "";
    hasDTD = false;
    validate = false;
    namespaceMappings = new HashMap();
  }

  public String getValue()
  {
    return value;
  }

  public void setValue(String aValue)
  {
    value = aValue;
    zeus_ValueSet = true;
  }

  /**
   * Builds the DOCTYPE through startDTD, which also sets hasDTD; the SAXException it declares is
   * swallowed.
   */
  public void setDocType(String root, String pub, String sys)
  {
    try
    {
      startDTD(root,pub,sys);
    }
    catch(SAXException e)
    {
    }
  }

  public void setOutputEncoding(String enc)
  {
    outputEncoding = enc;
  }

  public void marshal(File f) throws IOException
  {
    marshal(new FileWriter(f));
  }
  public void marshal(OutputStream os) throws IOException
  {
    marshal(new OutputStreamWriter(os));
  }
  /**
   * Writes the declaration, the DOCTYPE line (an empty line when none is set), then the element.
   * The writer is flushed and closed, so a stream passed in is closed as well.
   */
  public void marshal(Writer w) throws IOException
  {
    w.write("<?xml version=\"1.0\" ");
    // This only labels the declaration; the bytes are encoded by whatever charset the writer
    // already uses.
    if (outputEncoding != null)
    {
        w.write("encoding=\"");
        w.write(outputEncoding);
        w.write("\"?>\n\n");
    }
    else
    {
        w.write("encoding=\"UTF-8\"?>\n\n");
    }
    w.write(docTypeString);
    w.write("\n");
    writeXMLRepresentation(w, "");
    w.flush();
    w.close();
  }

  protected void writeXMLRepresentation(Writer w, String whitespace) throws IOException
  {
    w.write(whitespace);
    w.write("<column-name");
    // Prefix mappings collected during unmarshal are written back here. An empty or blank prefix
    // yields a default xmlns attribute.
    for(Iterator prefixIt = namespaceMappings.keySet().iterator();prefixIt.hasNext();)
    {
         String prefix = (String)prefixIt.next();
         String mapping = (String)namespaceMappings.get(prefix);
         w.write(" xmlns");
         if(!prefix.trim().equals(""))
         {
              w.write(":");
              w.write(prefix);
         }
         w.write("=\"");
         w.write(mapping);
         w.write("\"\n        ");
    }    
    // A null value gives a self-closing tag; an empty string gives an open and close pair.
    if(getValue() != null)
    {
        w.write(">");
        w.write(escapeTextValue(getValue()));
        w.write("</column-name>\n");
    }
    else
    {
        w.write("/>\n");
    }
  }

  private String escapeAttributeValue(String val)
  {
    String newVal = val;
    for(int offset = 0;offset < newVal.length();offset++)
    {
       char c = newVal.charAt(offset);
       if(c=='&')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&amp;").append(newVal.substring(offset + 1)
            ).toString();
       }
       else
       if(c=='<')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&lt;").append(newVal.substring(offset + 1)
            ).toString();
       }
       else
       if(c=='"')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&quot;").append(newVal.substring(offset + 1)
            ).toString();
       }
    }
    return newVal;
  }

  /**
   * Replaces '&', '<' and '>' one at a time, rebuilding the string each time, e.g. "a<b>" becomes
   * "a&lt;b&gt;". The scan resumes after each inserted entity's leading '&', and the rest of the
   * entity contains none of these characters, so it changes nothing.
   */
  private String escapeTextValue(String val)
  {
    String newVal = val;
    for(int offset = 0;offset < newVal.length();offset++)
    {
       char c = newVal.charAt(offset);
       if(c=='&')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&amp;").append(newVal.substring(offset + 1)
            ).toString();
       }
       else
       if(c=='<')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&lt;").append(newVal.substring(offset + 1)
            ).toString();
       }
       else
       if(c=='>')
       {
          newVal = new StringBuffer().append(newVal.substring(0,offset)
            ).append("&gt;").append(newVal.substring(offset + 1)
            ).toString();
       }
    }
    return newVal;
  }

  public static void setEntityResolver(EntityResolver resolver)
  {
    entityResolver = resolver;
  }

  public static void setErrorHandler(ErrorHandler handler)
  {
    errorHandler = handler;
  }

  public static ColumnName unmarshal(File f) throws IOException
  {
    return unmarshal(new FileReader(f));
  }
  public static ColumnName unmarshal(File f, boolean doVal) throws IOException
  {
    return unmarshal(new FileReader(f),doVal);
  }
  public static ColumnName unmarshal(InputStream is) throws IOException
  {
    return unmarshal(new InputStreamReader(is));
  }
  public static ColumnName unmarshal(InputStream is, boolean doVal) throws IOException
  {
    return unmarshal(new InputStreamReader(is),doVal);
  }
  public static ColumnName unmarshal(Reader r) throws IOException
  {
    return unmarshal(r,false);
  }

  /**
   * @param doValidation If true, requires the XML document read to have a DTD; ensures document is valid to the DTD.
   */
  public static ColumnName unmarshal(Reader r, boolean doValidation)
    throws IOException
  {
    ColumnNameImpl result = newInstance();
    result.setValidating(doValidation);
    result.setCurrentUNode(result);
    result.setParentUNode(null);
    XMLReader reader = null;
    // The parser class comes from the org.xml.sax.driver system property, with Xerces as the
    // default.
    String parserClass = System.getProperty("org.xml.sax.driver","org.apache.xerces.parsers.SAXParser");
    try
    {
      reader = XMLReaderFactory.createXMLReader(parserClass);
      if(entityResolver != null)
      {
        reader.setEntityResolver(entityResolver);
      }
      reader.setErrorHandler(result);
      // The lexical handler must be registered so that startDTD is called during parsing; that
      // fills docTypeString and hasDTD, which error() checks.
      reader.setProperty("http://xml.org/sax/properties/lexical-handler",result);
      reader.setContentHandler(result);
    }
    catch(SAXException e)
    {
      throw new IOException("Could not load XML parser: " + e.getMessage());
    }
    try
    {
      // External entities are switched off; a parser that rejects either feature aborts unmarshal
      // with an IOException.
      reader.setFeature("http://xml.org/sax/features/external-general-entities",false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
    }
    catch(SAXException e)
    {
      throw new IOException("Could not configure XML parser: " + e.getMessage());
    }
    //best effort: not every parser supports skipping the external DTD when not validating
    try
    {
      reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",false);
    }
    catch(SAXException e)
    {
    }
    InputSource input = new InputSource(r);
    try
    {
      // With doValidation true, error() below also requires a DOCTYPE to have been seen.
      reader.setFeature("http://xml.org/sax/features/validation",new Boolean(doValidation));
      reader.setFeature("http://xml.org/sax/features/namespaces",true);
      reader.setFeature("http://xml.org/sax/features/namespace-prefixes",false);
      reader.parse(input);
    }
    catch(SAXException e)
    {
      throw new IOException("Error parsing XML document: " + e.getMessage());
    }
    return result;
  }

  public Unmarshallable getParentUNode()
  {
    return zeus_parentUNode;
  }
  public void setParentUNode(Unmarshallable uNode)
  {
    zeus_parentUNode = uNode;
  }
  public Unmarshallable getCurrentUNode()
  {
    return zeus_currentUNode;
  }
  public void setCurrentUNode(Unmarshallable uNode)
  {
    zeus_currentUNode = uNode;
  }
  public void setValidating(boolean validating)
  {
    validate = validating;
  }
  public void startDocument()
    throws SAXException
  {
  }

  //**********************************************************************
  // ContentHandler
  //**********************************************************************

  /** Receive a Locator object for document events. */
  public void setDocumentLocator (Locator locator)
  {
  }

  public void startPrefixMapping(String prefix, String uri)
    throws SAXException
  {
    namespaceMappings.put(prefix,uri);
  }

  /**
   * NOTE: elements can be embedded, for example:
   * <A><B></B></A>.  This is important, as it means that the this
   * startElement could be called for element B while element A's
   * handler is in the middle of processing startElement.  In these
   * cases, we don't originally delegate startElement to B's handler.
   * Instead, we "squirrel it away" and store it in a zeus_currentUNode
   * variable which tracks whether or not we're working with A or B
   * right now.
   *
   * Receive notification of the beginning of an element.
   * @param localName The element's local name.
   * @param attrs The specified attributes.
   * @exception SAXException Any SAX exception, possibly
   *            wrapping another exception.
   */
  public void startElement (String namespaceURI, String localName, String qName, Attributes attrs)
    throws SAXException
  {
    Unmarshallable cur = getCurrentUNode();
    //cur is either this, or the proper element's handler which we need to delegate to.
    if(cur != this)
    {
      // A child handler is active, so every event is passed on until that child hands control
      // back.
      cur.startElement(namespaceURI,localName,qName,attrs);
      return;
    }
    // Only the first column-name element is claimed; later or differently named elements reach
    // here and are ignored.
    if(localName.equals("column-name") && (zeus_thisNodeHandled == false))
    {
      //then I'm parsing myself; this element has no attributes to assign
      int attrsLength = attrs.getLength();
      //   one pass for each attribute
      for (int i = 0; i < attrsLength; i++)
      {
        //   the attribute's name
        String attrLocalName = attrs.getLocalName(i);
        
        String attrValue = attrs.getValue(i);
        
      }
      zeus_thisNodeHandled = true;
      return;
    }
    return;
  }

  /**
   * NOTE: see docs for startElement
   */
  public void endElement(java.lang.String namespaceURI, java.lang.String localName, java.lang.String qName)
    throws SAXException
  {
    Unmarshallable cur = getCurrentUNode();
    //cur is either this, or the proper element's handler which we need to delegate to.
    if(cur != this)
    {
      cur.endElement(namespaceURI,localName,qName);
      return;
    }
    //an element without text gets an empty value
    if(value == null)
    {
      value = "";
    }
    // Returns control to the parent handler; for a root parse the parent is null and this object
    // stays current.
    Unmarshallable parent = getCurrentUNode().getParentUNode();
    if(parent != null)
    {
      parent.setCurrentUNode(parent);
    }
    return;
  }

  /**
   * NOTE: see docs for startElement
   */
  public void characters (char ch[], int start, int length)
    throws SAXException
  {
    Unmarshallable cur = getCurrentUNode();
    //cur is either this, or the proper element's handler which we need to delegate to.
    if(cur != this)
    {
      cur.characters(ch,start,length);
      return;
    }
    //then I'm parsing myself and need to append the value
    String val = new String(ch,start,length);
    // SAX may split one text run across several characters calls, so the chunks are joined in
    // order.
    if(value == null)
    {
      value = val;
    }
    else
    {
      value = new StringBuffer(value).append(val).toString();
    }
    return;
 }

  //**********************************************************************
  // Lexer Handler
  //**********************************************************************

  public void comment(char[] ch, int start, int length)
    throws SAXException
  {
  }

  //**********************************************************************
  // ErrorHandler
  //**********************************************************************

  public void warning (SAXParseException exception)
    throws SAXException
  {
    if(errorHandler != null)
    {
      errorHandler.warning(exception);
    }
  }

  public void error (SAXParseException exception)
    throws SAXException
  {
    // While validating, any error before a DOCTYPE has been seen aborts the parse with this fixed
    // message. Otherwise the error goes to the static handler; if none is set, it is rethrown when
    // validating and dropped otherwise.
    if((validate) && (!hasDTD))
    {
      throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
    if(errorHandler != null)
    {
      errorHandler.error(exception);
    }
    else if(validate)
    {
      throw exception;
    }
  }

  
  public void fatalError (SAXParseException exception)
    throws SAXException
  {
    // Same DOCTYPE check as in error().
    if((validate) && (!hasDTD))
    {
      throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    }
    if(errorHandler != null)
    {
      errorHandler.fatalError(exception);
    }
  }

  public void startDTD (java.lang.String name, java.lang.String publicId, java.lang.String systemId)
    throws SAXException
  {
    // An empty or null name clears the DOCTYPE but leaves hasDTD unchanged.
    if((name == null) ||(name.equals("")))
    {
      docTypeString = "";
      return;
    }
    hasDTD = true;
    StringBuffer sb = new StringBuffer();
    boolean hasPub = false;
    sb.append("<!DOCTYPE ");
    sb.append(name);
    // For example, ("r","P","S") gives <!DOCTYPE r PUBLIC "P" "S">, ("r",null,"S") gives <!DOCTYPE
    // r SYSTEM "S">, and ("r","P",null) gives <!DOCTYPE r PUBLIC "P">.
    if((publicId != null) &&(!publicId.equals("")))
    {
      sb.append( " PUBLIC \"").append(publicId).append("\"");
      hasPub = true;
    }
    if((systemId != null) &&(!systemId.equals("")))
    {
      if(!hasPub)
      {
        sb.append(" SYSTEM");
      }
      sb.append( " \"").append(systemId).append("\"");
    }
    sb.append(">");
    docTypeString = sb.toString();
  }
  public void endDTD()
    throws org.xml.sax.SAXException
  {
  }
  public void startEntity(java.lang.String name)
    throws org.xml.sax.SAXException
  {
  }
  public void endEntity(java.lang.String name)
    throws org.xml.sax.SAXException
  {
  }
  public void startCDATA()
    throws org.xml.sax.SAXException
  {
  }
  public void endCDATA()
    throws org.xml.sax.SAXException
  {
  }
}
