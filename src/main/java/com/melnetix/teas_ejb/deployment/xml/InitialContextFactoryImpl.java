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
 * Marshals and unmarshals the <code>initial-context-factory</code>
 * deployment descriptor element.
 */
public class InitialContextFactoryImpl
    extends DefaultHandler
    implements Cloneable, Unmarshallable, LexicalHandler, InitialContextFactory {

    private String value;

    private boolean zeus_ValueSet;

    /**
     * Static and shared by every caller. Once set, each newInstance, including the one made by
     * unmarshal, starts as a clone of this object rather than a fresh one. Passing null returns to
     * plain construction.
     */
    public static void setPrototype(InitialContextFactoryImpl prototype) {
      InitialContextFactoryImpl.prototype = prototype;
    }

    /**
     * Returns null only if cloning the prototype throws CloneNotSupportedException.
     */
    public static InitialContextFactoryImpl newInstance() {
        InitialContextFactoryImpl instance = null;
        try {
            if (prototype != null) {
                instance = (InitialContextFactoryImpl)prototype.clone();
                instance.namespaceMappings = new HashMap(prototype.namespaceMappings);
                instance.zeus_thisNodeHandled = false;
            } else {
                instance = new InitialContextFactoryImpl();
            }
        } catch (java.lang.CloneNotSupportedException cnse) {
            return null;
        }
        return instance;
    }

    public InitialContextFactoryImpl() {
        super();
        zeus_ValueSet = false;
        // With an empty DOCTYPE, marshal writes just a blank line where the declaration would go.
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new HashMap();
    }

    /**
     * Returns the value of field 'value'.
     * 
     * @return the value of field 'value'.
     */
    public String getValue()
    {
        return this.value;
    } //-- java.lang.String getValue() 

    /**
     * Sets the value of field 'value'.
     * 
     * @param value the value of field 'value'.
     */
    public void setValue(String value)
    {
        this.value = value;
        
        // Set even when the argument is null, so it records that a call happened, not that a value
        // exists.
        zeus_ValueSet = true;
    } //-- void setValue(java.lang.String) 


    /**
     * Sets the DOCTYPE entry which accompanies the XML document.
     * Use of this method is optional. It is provided purely to provide
     * DOCTYPE information in a marshalled document.
     *
     * @param name This is name of the DOCTYPE.
     * @param publicId This is the public ID of the DOCTYPE string.
     * @param systemId This is the system ID of the DOCTYPE string.
     */
    public void setDocType(String name, String publicId, String systemId) {
      // Reuses the SAX callback so the DOCTYPE text is built the same way as when parsed. It also
      // sets hasDTD. This class's startDTD throws nothing, so the catch never runs.
      try {
        startDTD(name, publicId, systemId);
      }
      catch (SAXException e) {
        // ignore this
      }

    }
    
    /**
     * Sets the output encoding declared when the XML document is marshalled.
     */
    public void setOutputEncoding(String encoding) {
      this.outputEncoding = encoding;
    }

    /**
     * Marshals data into a File.
     * This is simply a wrapper around {@link #marshal(Writer)}.
     * @param file the File to write to.
     * @throws IOException can be thrown if a file cannot be opened for
     * writing or some other I/O that prevents serialization.
     */
    public void marshal(File file) throws IOException {

      // The writer is closed by marshal(Writer) once writing completes.
      marshal(new OutputStreamWriter(new FileOutputStream(file),
          this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
    
    } //-- void marshal(File file)

    /**
     * Marshals data into an OutputStream.
     * This is simply a wrapper around {@link #marshal(Writer)}.
     * @param out the OutputStream to write to
     * @throws IOException can be thrown if the underlying stream raises
     * an IOException.
     */
    public void marshal(OutputStream out) throws IOException {
      
      // Closing the wrapping writer in marshal(Writer) also closes the caller's stream.
      marshal(new OutputStreamWriter(out));
    
    } //-- void marshal(OutputStream out)

    /**
     * Marshals data into a Writer, then flushes and closes it.
     *
     * @param output this is the Writer to write to.
     * @throws IOException can be thrown if there's an I/O error.
     */
    public void marshal(Writer output)
    throws IOException {

      // Only the declaration is written here; the characters are encoded by whatever charset the
      // Writer uses. With no encoding set, the header reads <?xml version="1.0" encoding="UTF-8"?>
      // followed by a blank line.
      output.write("<?xml version=\"1.0\" ");
      if (this.outputEncoding != null) {
        output.write("encoding=\"");
        output.write(outputEncoding);
        output.write("\"?>\n\n");
      }
      else {
        output.write("encoding=\"UTF-8\"?>\n\n");
      }

      output.write(docTypeString);
      output.write("\n");
      writeXMLRepresentation(output, "");
      output.flush();
      // The writer is closed here, so a caller cannot append to it after marshalling.
      output.close();
    } //-- void marshal(Writer output)
    
    /**
     * Writes the XML representation that this class encodes
     * into the output Writer provided.
     * @param output the Writer to encode to
     * @param indent the indentation written before the element
     * @throws IOException can be thrown on I/O failure
     */
    protected void writeXMLRepresentation(Writer output, String indent)
      throws IOException {
      
      output.write(indent);
      output.write("<initial-context-factory");
      
      // Writes back every prefix mapping collected during unmarshal. An empty or blank prefix
      // becomes a default declaration, e.g. prefix "" with URI "u" gives xmlns="u". Each mapping
      // is followed by a newline and eight spaces. HashMap iteration means the attribute order is
      // not fixed.
      java.util.Iterator namespaces = this.namespaceMappings.keySet().iterator();
      while (namespaces.hasNext()) {
        String namespace = (String)namespaces.next();
        String nsurl = (String)namespaceMappings.get(namespace);
        output.write(" xmlns");
        if (!namespace.trim().equals("")) {
          output.write(":");
          output.write(namespace);
        }
        output.write("=\"");
        output.write(nsurl);
        output.write("\"\n        ");
      }
      // A null value yields a self-closing tag. After unmarshal the value is never null, so a
      // parsed empty element comes back as an open and close tag pair.
      if (getValue() != null) {
        output.write(">");
        output.write(escapeTextValue(getValue()));
        output.write("</initial-context-factory>\n");
      }
      else output.write("/>\n");
    } //-- void writeXMLRepresentation(output, indent)

    private String escapeAttributeValue(String value) {
      String str = value;
      String escaped = "&quot;";
      for (int i = 0; i < str.length(); i++) {
        if (str.charAt(i) == '&') {
          str = str.substring(0, i) + "&amp;" + str.substring(i + 1);
        }
        else if (str.charAt(i) == '<') {
          str = str.substring(0, i) + "&lt;" + str.substring(i + 1);
        }
        else if (str.charAt(i) == '"') {
          str = str.substring(0, i) + escaped + str.substring(i + 1);
        }
      }
      return str;
    }
    
    /**
     * Replaces each '<', '>' and '&' with its entity in one pass, e.g. "a<b" becomes "a&lt;b". The
     * loop resumes after the replaced character, so the inserted entity text is not replaced
     * again.
     */
    private String escapeTextValue(String text) {
      String str = text;
      String ltEntity = "&lt;";
      String gtEntity = "&gt;";
      char c;
      for (int i=0; i < str.length(); i++) {
        c = str.charAt(i);
        if (c == '<') {
          str = str.substring(0, i) + ltEntity + str.substring(i + 1);
        }
        else if (c == '>') {
          str = str.substring(0, i) + gtEntity + str.substring(i + 1);
        }
        else if (c == '&') {
          str = str.substring(0, i) + "&amp;" + str.substring(i + 1);
        }
      }
      
      return str;
    }

    /**
     * These static settings are shared by every instance and by every later unmarshal call.
     */
    private static EntityResolver entityResolver;

    private static ErrorHandler errorHandler;

    private static InitialContextFactoryImpl prototype = null;

    /**
     * Takes effect only for parsers created after the call. With null, the parser keeps its own
     * resolver.
     */
    public static void setEntityResolver(EntityResolver handler) {
      InitialContextFactoryImpl.entityResolver = handler;
    }

    /**
     * Receives the warnings and errors the instance forwards; with null they are dropped, except
     * errors while validating, which end the parse.
     */
    public static void setErrorHandler(ErrorHandler handler) {
      InitialContextFactoryImpl.errorHandler = handler;
    }

    /**
     * Method unmarshal
     * 
     * @param file
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(File file) 
        throws IOException {
        InitialContextFactory result = null;
        // FileReader decodes with the platform default charset, whatever encoding the document
        // declares.
        FileReader fileIn = new FileReader(file);
        try {
            result = unmarshal(fileIn);
        } finally {
            fileIn.close();
        }
        return result;
    } //-- InitialContextFactory unmarshal(File) 

    /**
     * Method unmarshal
     * 
     * @param file
     * @param validating
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(File file, boolean validating)
        throws IOException {
        InitialContextFactory result = null;
        FileReader fileIn = new FileReader(file);
        try {
            result = unmarshal(fileIn, validating);
        } finally {
            fileIn.close();
        }
        return result;
    } //-- InitialContextFactory unmarshal(File, boolean) 

    /**
     * Method unmarshal
     * 
     * @param input
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(InputStream input)
        throws IOException {
        // Decodes with the platform default charset. Because the parser receives characters rather
        // than bytes, the document's encoding declaration does not change the decoding.
        return unmarshal(new InputStreamReader(input));
    } //-- InitialContextFactory unmarshal(InputStream) 

    /**
     * Method unmarshal
     * 
     * @param input
     * @param validating
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(InputStream input, boolean validating)
        throws IOException {
        return unmarshal(new InputStreamReader(input), validating);
    } //-- InitialContextFactory unmarshal(InputStream, boolean) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(Reader reader)
        throws IOException {
        // Defaults to a non-validating parse.
        return unmarshal(reader, false);
    } //-- InitialContextFactory unmarshal(Reader) 

    /**
     * Method unmarshal
     * 
     * @param reader
     * @param validating
     * @return InitialContextFactory
     * @throws IOException
     */
    public static InitialContextFactory unmarshal(Reader reader, boolean validating)
        throws IOException {
        InitialContextFactoryImpl instance = newInstance();
        instance.setValidating(validating);
        // The instance is the root node: it handles its own events, and with no parent, endElement
        // hands control to nobody.
        instance.setCurrentUNode(instance);
        instance.setParentUNode(null);


        XMLReader parser = null;
        // The org.xml.sax.driver system property selects the parser class, falling back to Xerces.
        // If that class cannot be loaded, an IOException is thrown.
        String parserClass = System.getProperty("org.xml.sax.driver",
                  "org.apache.xerces.parsers.SAXParser"); 
        try {
            parser = XMLReaderFactory.createXMLReader(parserClass);
            if (entityResolver != null) {
              parser.setEntityResolver(entityResolver);
            }

            // The instance is also the error handler and lexical handler, so a DOCTYPE reaches
            // startDTD and sets hasDTD before error() checks it.
            parser.setErrorHandler(instance);
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", instance);
            parser.setContentHandler(instance);
        } catch (SAXException sx) {
            throw new IOException(
                "Could not load XML parser: " + sx.getMessage()); 
        }

        InputSource source = new InputSource(reader);

        // Namespace processing must stay on, because startElement matches on localName and
        // startPrefixMapping fires only when it is enabled. A failure setting these features
        // aborts with an IOException. The external-entity and external DTD features may be
        // unsupported and are then skipped.
        try {
            // validate if requested
            parser.setFeature("http://xml.org/sax/features/validation",
                    new Boolean(validating));

            // turn on namespacing
            parser.setFeature("http://xml.org/sax/features/namespaces",
                    true);
          
            // turn off namespace prefixes
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                    false);

            // don't expand external general entities
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities",
                        false);
            } catch (SAXException ignored) {
                // the parser doesn't support this feature
            }

            // don't expand external parameter entities
            try {
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities",
                        false);
            } catch (SAXException ignored) {
                // the parser doesn't support this feature
            }

            // don't load the external DTD unless validating
            if (!validating) {
                try {
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                            false);
                } catch (SAXException ignored) {
                    // the parser doesn't support this feature
                }
            }

            // A parse error keeps only its message in the resulting IOException.
            parser.parse(source);
        } catch (SAXException ex) {
            throw new IOException(
                    "Error parsing XML document: " + ex.getMessage());
        }

        // The root element name need not match. Text is collected into value for as long as this
        // instance is the current node.
        return instance;
    } //-- InitialContextFactory unmarshal(Reader, boolean) 

    // Fields for SAX Unmarshaling
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Ensures only the first matching start tag is taken as this element.
     */
    private boolean zeus_thisNodeHandled = false;

    private String docTypeString;
    private String outputEncoding;
    private boolean hasDTD;
    /**
     * Affects only how error() and fatalError() react; the parser's own validation is set by the
     * feature in unmarshal.
     */
    private boolean validate;
    /**
     * Maps prefix to URI as reported by startPrefixMapping.
     */
    private Map namespaceMappings;

    /**
     * Method getParentUNode
     * 
     * @return Unmarshallable
     */
    public Unmarshallable getParentUNode() {
        return zeus_parentUNode;
    }


    /**
     * Method setParentUNode
     * 
     * @param parentUNode
     */
    public void setParentUNode(Unmarshallable parentUNode) {
        zeus_parentUNode = parentUNode;
    }


    /**
     * Method getCurrentUNode
     * 
     * @return Unmarshallable
     */
    public Unmarshallable getCurrentUNode() {
        return zeus_currentUNode;
    }


    /**
     * Method setCurrentUNode
     * 
     * @param currentUnMarshallable
     */
    public void setCurrentUNode(Unmarshallable currentUnMarshallable) {
        zeus_currentUNode = currentUnMarshallable;
    }

    
    /**
     * Sets whether or not the implementation should validate as it unmarshals.
     * @param validate true if the unmarshaller should validate 
     */
    public void setValidating(boolean validate) {
        this.validate = validate;
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void startDocument() throws SAXException {
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void setDocumentLocator(Locator locator) {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
      // A later mapping for the same prefix replaces the earlier one. Mappings declared anywhere
      // in the document are written on this element when marshalled.
      namespaceMappings.put(prefix, uri);
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void startElement(String name, String localName, String qName, 
                                                  Attributes atts)
    throws SAXException {
      // When a nested node is current, events go to it instead. This element has no children, so
      // in practice the current node stays this.
      Unmarshallable currentNode = getCurrentUNode();
      if (currentNode != this) {
        currentNode.startElement(name,localName,qName,atts);
        return;
      }

      if (localName.equals("initial-context-factory")
        && !zeus_thisNodeHandled) {
        // initial-context-factory has no attributes to unmarshal
        int i=0; 
        // Attributes are read but discarded, since the element defines none.
        int length=atts.getLength();
        while(i < length) {
          atts.getLocalName(i);
          atts.getValue(i);
          i++;
        } //-- end while
  
        zeus_thisNodeHandled = true;
        return;
      } //-- end if
      
    } //-- void startElement(String, String, String, Attributes)

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void endElement(String name, String localName, String qName) 
    throws SAXException {

        Unmarshallable currentNode = getCurrentUNode();
        if (currentNode != this) {
          currentNode.endElement(name,localName,qName);
          return;
        }

        // An empty element such as <initial-context-factory/> yields "" rather than null.
        if (value == null)
          value = "";
        
        // Hands control back to the enclosing node when this element was nested. At the root the
        // parent is null and nothing changes.
        Unmarshallable parentNode = getCurrentUNode().getParentUNode();
        if (parentNode != null) {
          parentNode.setCurrentUNode(parentNode);
        }
    } //-- void endElement(String, String, String)

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void characters(char[] str, int start, int len) 
    throws SAXException {
      Unmarshallable currentNode = getCurrentUNode();
      if (currentNode != this) {
        currentNode.characters(str, start, len);
        return;
      }    

      // SAX may deliver one text run in several calls, so the pieces are appended. Whitespace is
      // kept: "<x> 5 </x>" gives " 5 ".
      String text = new String(str, start, len);
      if (value == null) {
        value = text;
      } else {
        value = new StringBuffer(value).append(text).toString();
      }
    } //-- void characters(char[], int, int)

    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void comment(char[] str, int start, int len) 
    throws SAXException {
    }

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void warning(SAXParseException e) throws SAXException {
      // Without an error handler, warnings are ignored.
      if (errorHandler != null) {
        errorHandler.warning(e);
      }
    } //-- void warning(SAXParseException)

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void error(SAXParseException e) throws SAXException {
      // With validation on and no DOCTYPE, every recoverable error becomes this exception instead
      // of reaching the error handler.
      if (validate && !hasDTD) {
        throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
      }
      
      // Without an error handler, recoverable errors end the parse when validating; otherwise
      // they are ignored and parsing goes on.
      if (errorHandler != null) {
        errorHandler.error(e);
      } else if (validate) {
        throw e;
      }
    } //-- void error(SAXParseException)

    /**
     * @see org.xml.sax.helpers.DefaultHandler
     */
    public void fatalError(SAXParseException e) throws SAXException {
      // Same rule as error(): the DOCTYPE check runs before any error handler sees the error.
      if (validate && !hasDTD) {
        throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
      }
      if (errorHandler != null) {
        errorHandler.fatalError(e);
      }
    } //-- void fatalError(SAXParseException)

    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException {
      // A null or empty name clears the DOCTYPE but leaves hasDTD as it was. Example: name "e",
      // publicId "P", systemId "S" give <!DOCTYPE e PUBLIC "P" "S">. With no publicId the result
      // is <!DOCTYPE e SYSTEM "S">.
      if ((name != null) && (!name.equals(""))) {
        hasDTD = true;
        StringBuffer docType = new StringBuffer();
        boolean publicSet = false;
        
        docType.append("<!DOCTYPE ").append(name);
        if ((publicId != null) && (!publicId.equals(""))) {
          docType.append(" PUBLIC \"").append(publicId).append("\"");
          publicSet = true;
        }
        if ((systemId != null) && (!systemId.equals(""))) {
          if (!publicSet) docType.append(" SYSTEM");
          docType.append(" \"").append(systemId).append("\"");
        }
        docType.append(">");
        
        docTypeString = docType.toString();
      }
      else docTypeString = "";
    }
    
    
    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void endDTD() throws SAXException {
    }
    
    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void startEntity(String name) throws SAXException {
    }
    
    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void endEntity(String name) throws SAXException {
    }
    
    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void startCDATA() throws SAXException {
    }
    
    /**
     * @see org.xml.sax.ext.LexicalHandler
     */
    public void endCDATA() throws SAXException {
    }
    
}
