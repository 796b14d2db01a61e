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
 * Binds the primkey-field element: its text content plus an optional id attribute. While
 * unmarshalling, the same object is the SAX content, lexical and error handler, and marshal writes
 * it back out.
 */
public class PrimkeyFieldImpl
extends DefaultHandler
implements Cloneable, Unmarshallable, LexicalHandler,
PrimkeyField {
  

    
  	/**
	 * Text content of the element.
	 */
	private String value;
	/**
	 * True only after setValue; unmarshalling fills value directly, so a parsed element leaves
	 * this false.
	 */
	private boolean valueSet;

	/**
	 * Value of the id attribute.
	 */
	private String id;
	/**
	 * marshal writes the id attribute only when this is true, which includes an id read during
	 * parsing.
	 */
	private boolean idSet;

    
	/**
	 * Holds value of property docTypeString.
	 */
	private String docTypeString;

    /**
     * Specifies encoding to use while writing xml document.
     */
    private String outputEncoding;

	
	
  
   /**
    * Node that SAX events are passed to. It is this object unless a caller sets another node,
    * because this class creates no child nodes.
    */
   private Unmarshallable currentUNode;
   /**
    * Node that regains control at this element's end tag; null for a document root.
    */
   private Unmarshallable parentUNode;
   /**
    * Ensures only the first primkey-field start tag is taken as this element; later ones are
    * ignored.
    */
   private boolean thisNodeHandled = false; 
   /**
    * Set by startDTD when a DOCTYPE name is seen; error and fatalError use it under validation.
    */
   private boolean hasDTD;
   private boolean validate;  
   /**
    * Prefix-to-URI pairs seen while parsing, written back as xmlns attributes. It is a HashMap, so
    * output order need not match input order.
    */
   private Map namespaceMappings;
   /**
    * Static, so one setting applies to every later unmarshal call of this class in the JVM.
    */
   private static EntityResolver entityResolver; 
   private static ErrorHandler errorHandler;
      
   /**
    * When non-null, newInstance returns clones of this object. Object.clone copies fields
    * shallowly, so newInstance gives each clone its own namespaceMappings map and resets
    * thisNodeHandled.
    */
   private static PrimkeyFieldImpl prototype = null; 
   
   /** Specify an object to be cloned by the default factory method */
   public static void setPrototype(PrimkeyFieldImpl p) {
       prototype = p;
     }

   /** Instance factory method. A clone will be created of the
     * instance set by setPrototype if it is non-null. Otherwise
     * a new instance is created using the normal constructor.
     */
     
  public static PrimkeyFieldImpl newInstance() {
      try {  
        if (prototype == null)
          return new PrimkeyFieldImpl();
        PrimkeyFieldImpl obj = (PrimkeyFieldImpl)prototype.clone();
        obj.namespaceMappings = new HashMap(obj.namespaceMappings);
        obj.thisNodeHandled = false;
        return obj;
      } catch (CloneNotSupportedException e) {
      } 
      // Reached only if clone throws, which the Cloneable marker on this class rules out.
      return null; 
  }
  
  
  /** Default constructor. */
  public  PrimkeyFieldImpl(){
	  valueSet = false;
	  idSet = false;
	  // An empty docTypeString makes marshal write just a blank line where a DOCTYPE would go.
	  docTypeString = "";
  	  hasDTD = false;
	  validate = false;
	  namespaceMappings = new HashMap();
  }

  
    /** Getter for property value.
 	 * @return Value of property value.
 	 */
  	
  	public String getValue() { 
  		return this.value; 
  	}

    	  	
  	
    /** Setter for property value.
     * @param value New value of property value.
     */
  	
  	public void setValue(String value) {	
  		this.value = value; 
  		this.valueSet = true;
  	}
  

    /** Getter for property id.
 	 * @return Value of property id.
 	 */
  	
  	public String getId() { 
  		return this.id; 
  	}

    	  	
  	
    /** Setter for property id.
     * @param id New value of property id.
     */
  	
  	public void setId(String id) {	
  		this.id = id; 
  		this.idSet = true;
  	}

    
  	 
   
    /** Set DOCTYPE string to be sent preceding document data */
	public void setDocType(String name, String publicId, String systemID) {
		try{
  	        // Reuses the parser callback so a DOCTYPE set by hand is formatted the same way as one
  	        // read from input; this also sets hasDTD.
  	        this.startDTD(name, publicId, systemID);
		} catch(SAXException e) {}
    }


    /** Set encoding to be used if marshal(...) methods are called */
    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }


    /** Marshal as XML and write to specified File */
    public void marshal(File f) throws IOException {
        // The FileWriter encodes with the platform charset, whatever outputEncoding says;
        // marshal(Writer) closes it.
        FileWriter fw = new FileWriter(f);
        this.marshal(fw);
    }
    
    /** Marshal as XML and write to specified OutputStream */
    public void marshal(OutputStream os) throws IOException{
        OutputStreamWriter osw = new OutputStreamWriter(os);
        this.marshal(osw);
    }
    
    
    /** Marshal as XML and write to specified Writer */
    public void marshal(Writer out) throws IOException{
        // outputEncoding only changes the declared name, and null declares UTF-8; the bytes are
        // encoded by the given Writer.
        out.write("<?xml version=\"1.0\" ");
        if(this.outputEncoding != null) {
			out.write("encoding=\"");
			out.write(this.outputEncoding);
            out.write("\"?>\n\n");
		} else {
    		out.write("encoding=\"UTF-8\"?>\n\n");
    	}
        out.write(this.docTypeString);
        out.write("\n");
        this.writeXMLRepresentation(out, "");
        out.flush();
        // Closes the caller's Writer too, so it cannot be written to after marshal returns.
        out.close();
    }
    
    
    protected void writeXMLRepresentation(Writer out, String indent) 
      throws IOException {
      
      out.write(indent);
      out.write("<primkey-field");
      

      // Each mapping becomes an xmlns attribute. A prefix that is empty after trim gives a default
      // namespace: "" with u writes xmlns="u", and "a" with u writes xmlns:a="u".
      Iterator prefixes = namespaceMappings.keySet().iterator();
      while(prefixes.hasNext()) {
          String prefix = (String) prefixes.next();
          String uri = (String) namespaceMappings.get(prefix);
          out.write(" xmlns");
          if (!prefix.trim().equals("")) {
              out.write(":");
              out.write(prefix);
          }
          out.write("=\"");
          out.write(uri);
          out.write("\"\n        ");
      }
      
      
      if (this.idSet) {
       out.write(" id=\"");
        out.write(this.escapeAttributeValue(this.id));
        out.write("\"");
      }
	  
	  
        // A null value gives an empty tag, <primkey-field/>. An empty string gives
        // <primkey-field></primkey-field>, which is how a parsed element without text is written,
        // since unmarshalling turns a missing value into "".
        if(getValue() != null){
            out.write(">");
            out.write(this.escapeTextValue(getValue()));
            out.write("</primkey-field>\n");
        } else{
            out.write("/>\n");
        }
    }
    
    
    /**
     * Replaces each double quote, & and < with &quot;, &amp; and &lt;, so a"b becomes a&quot;b.
     * All other characters pass through unchanged.
     */
    private String escapeAttributeValue(String values) {
        String s = values;
        
        // The loop reads the growing string. The inserted text after the replaced position holds no
        // special character, so stepping on through it never escapes anything twice.
        for(int i = 0; i < s.length(); i++) {
          if (s.charAt(i) == '"') {
            s = s.substring(0, i) + "&quot;" + s.substring(i + 1);
          } else if (s.charAt(i) == '&') {
            s = s.substring(0, i) + "&amp;" + s.substring(i + 1);
          } else if (s.charAt(i) == '<') {
            s = s.substring(0, i) + "&lt;" + s.substring(i + 1);
          }
        }
        
        return s;
    }
    
    
    /**
     * Replaces & with &amp;, < with &lt; and > with &gt;, so a<b becomes a&lt;b. All other
     * characters are left as they are.
     */
    private String escapeTextValue(String values) {
        String s = values;

        // Inserted entity text holds no special character after its leading &, so continuing from i
        // never escapes it twice.
        for(int i = 0; i < s.length(); i++) {
          if (s.charAt(i) == '&') {
            s = s.substring(0, i) + "&amp;" + s.substring(i + 1);
          } else if (s.charAt(i) == '<') {
            s = s.substring(0, i) + "&lt;" + s.substring(i + 1);
          } else if (s.charAt(i) == '>') {
            s = s.substring(0, i) + "&gt;" + s.substring(i + 1);
          }
        }
        
        return s;
    }
    
    
    //--------------------------------------------------------------------
    // Static methods
    //--------------------------------------------------------------------
    
    
    /** Optionally specify an entityResolver to be used as default */
    public static void setEntityResolver(EntityResolver er) {
        entityResolver = er;
    }
    
    
    /** Optionally specify an errorHandler to be used as default */
    public static void setErrorHandler(ErrorHandler eh) {
        errorHandler = eh;
    }
    
    
    /** Unmarshal instance of this from specified file */
    public static PrimkeyField unmarshal(File f) throws IOException {
        FileReader fr = new FileReader(f);
        return unmarshal(fr);
    }
    
    
    /** Unmarshal instance of this from specified file, optionally validating */
    public static PrimkeyField unmarshal(File f, boolean val) 
      throws IOException {  
        FileReader fr = new FileReader(f);
        return unmarshal(fr, val);
    }
    
    
    /** Unmarshal instance of this from specified InputStream */
    public static PrimkeyField unmarshal(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        return unmarshal(isr);
    }
    
    
    /** Unmarshal instance of this from specified InputStream, optionally validating */
    public static PrimkeyField unmarshal(InputStream is, boolean val) 
      throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        return unmarshal(isr, val);
    }
    
    
    /** Unmarshal instance of this from specified Reader */
    public static PrimkeyField unmarshal(Reader r) throws IOException {
        return unmarshal(r, false);
    }
    
    
    /** Unmarshal instance of this from specified Reader, optionally validating */
    public static PrimkeyField unmarshal(Reader r, boolean val) 
      throws IOException {
      
        // The new instance or prototype clone becomes the root node: it handles its own events and
        // has no parent.
        PrimkeyFieldImpl instance = PrimkeyFieldImpl.newInstance();
        instance.setValidating(val);
        instance.setCurrentUNode(instance);
        instance.setParentUNode(null);
        
        // Get the actual SAX parser
        XMLReader parser = null;
        // The parser class comes from the org.xml.sax.driver system property, and falls back to
        // the Xerces SAX parser.
        String sfactName = System.getProperty("org.xml.sax.driver",
                    "org.apache.xerces.parsers.SAXParser");
        
        try{
          parser = XMLReaderFactory.createXMLReader(sfactName);

          // Set the various handlers in the parser
          
          if(entityResolver != null) {
              parser.setEntityResolver(entityResolver);
          }
          // Parse errors come to this object first, which may forward them to the static
          // errorHandler.
          parser.setErrorHandler(instance); 
          // Registering as lexical handler is what makes the parser call startDTD, so the input's
          // DOCTYPE is kept for marshal and hasDTD is set.
          parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                                 instance);
          parser.setContentHandler(instance);
        } catch(SAXException e) {
            throw new IOException("Could not load XML parser: " + 
                                  e.getMessage());
        }

        // Create input source
        InputSource is = new InputSource(r); 
        
        try{
          // Set some features 

          parser.setFeature("http://xml.org/sax/features/validation",
                            (new Boolean(val)));
          // Must stay on: startElement matches element names by localName, which parsers fill in
          // only with namespace processing.
          parser.setFeature("http://xml.org/sax/features/namespaces",
                            true);
          // Off, so xmlns declarations arrive through startPrefixMapping rather than as element
          // attributes.
          parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                            false);
          try {
              // Turned off where supported. A parser that rejects this feature keeps its default,
              // and parsing goes on.
              parser.setFeature("http://xml.org/sax/features/external-general-entities",
                                false);
              parser.setFeature("http://xml.org/sax/features/external-parameter-entities",
                                false);
          } catch(SAXException ignored) {
              // Parser does not support turning off external entities
          }
          if (!val) {
              try {
                  parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                                    false);
              } catch(SAXException ignored) {
              }
          }
          
          // Parse!
          parser.parse(is);  
        } catch(SAXException e) { 
            // Any SAX failure, including the missing-DTD message from error, reaches the caller as
            // an IOException that carries only the message text.
            throw new IOException("Error parsing XML document: " + 
                                  e.getMessage());
        }
        
        return instance;
    }
    
    
    //--------------------------------------------------------------------
    // Unmarshalling framework methods
    //--------------------------------------------------------------------
    
    
    public Unmarshallable getParentUNode() {
        return this.parentUNode;
    }
    
    
    public void setParentUNode(Unmarshallable p) {
        this.parentUNode = p;
    }

    
    public Unmarshallable getCurrentUNode() {
        return this.currentUNode;
    }
    
    
    public void setCurrentUNode(Unmarshallable c) {
        this.currentUNode = c;
    }
    
    
    //--------------------------------------------------------------------
    // SAX2 event handling methods
    //--------------------------------------------------------------------
    
    
    public void setValidating(boolean val) {
        this.validate = val;
    }
    
    
    public void startDocument() throws org.xml.sax.SAXException {}

  
    public void setDocumentLocator(org.xml.sax.Locator locator) {}


    public void startPrefixMapping(java.lang.String prefix, 
      java.lang.String uri) throws org.xml.sax.SAXException {
        namespaceMappings.put(prefix, uri);
    }
  	

    public void startElement(String namespaceURI, String localName,
                             String qName, Attributes atts)
    throws SAXException {
      Unmarshallable currentNode = getCurrentUNode(); 

      // Events go to whichever node is current, so an element handled by another node is processed
      // there.
      if(currentNode != this) {
          currentNode.startElement(namespaceURI, localName, qName, atts);
          return;
      }

      // Matches on localName only, so a prefixed primkey-field matches as well; id is the only
      // attribute kept.
      if(localName.equals("primkey-field") && !thisNodeHandled) {
        // Making sure it is this node, which means first node and no others
        int attrLen=atts.getLength();
        for( int i=0; i<attrLen; i++ ) {
          String attrName = atts.getLocalName(i);
          String attrValue = atts.getValue(i);
          if (attrName.equals("id")) {
            setId(attrValue);
          }
        }
        thisNodeHandled = true;
        return;
      }
      
    
  }
  
  
  public void endElement(String namespaceURI, String localName, String qName)
  throws org.xml.sax.SAXException {

      Unmarshallable currentNode = getCurrentUNode(); 
      
      if(currentNode != this) {
          currentNode.endElement(namespaceURI, localName, qName);
          return;
      }
      
    	
        // Setting default values in case we missed the tag
        if (this.value == null) {
          // An element with no text therefore reads back as "", not null.
          this.value = "";
        }

    	// Hands control back to the parent so that later events reach it; a root has no parent, so
    	// nothing happens.
    	Unmarshallable parentNode = getCurrentUNode().getParentUNode();
    	if(parentNode != null){
    		parentNode.setCurrentUNode(parentNode);
    	}
  }
  
  
  public void characters(char[] ch, int start, int length)
  throws org.xml.sax.SAXException{
    Unmarshallable currentNode = getCurrentUNode(); 

    if(currentNode != this) {
       currentNode.characters(ch, start, length);
       return;
    }
    
    java.lang.String s = new java.lang.String(ch, start, length);
    
    // SAX may split one text run over several calls, so chunks are appended: "ab" then "c" gives
    // "abc". Whitespace is kept as is.
    if (value == null) {
      value = s;
    } else {
      value = (new java.lang.StringBuffer(value)).append(s).toString();
    }
    
  }
  
  
    public void comment(char[] ch, int start, int length)
                            throws org.xml.sax.SAXException {
    }


    public void warning(SAXParseException e) throws SAXException {
        if(errorHandler != null) {
          errorHandler.warning(e);
        }
    }
    
    
    public void error(SAXParseException e) throws SAXException {
        // When validating, a document without a DOCTYPE fails with this message instead of the
        // parser's error, and errorHandler is not called. Otherwise errors go to errorHandler when
        // one is set, and without one they end a validating parse.
        if(validate == true && this.hasDTD == false) {
            throw new SAXException("Validation is turned on, but no DTD " +
            "has been specified in the input XML document. Please supply a " +
            "DTD through a DOCTYPE reference.");
        }
        if(errorHandler != null) {
          errorHandler.error(e);
        } else if(validate) {
          throw e;
        }
    }
    
    
    public void fatalError(SAXParseException e) throws SAXException {
        // Same rule as in error, applied to fatal errors.
        if(validate == true && this.hasDTD == false) {
            throw new SAXException("Validation is turned on, but no DTD " +
            "has been specified in the input XML document. Please supply a " +
            "DTD through a DOCTYPE reference.");
        }
        if(errorHandler != null) {
          errorHandler.fatalError(e);
        }
    }
    
    
    /**
     * Builds the DOCTYPE text for marshal. Name r, public id P and system id S give <!DOCTYPE r
     * PUBLIC "P" "S">; system id S alone gives <!DOCTYPE r SYSTEM "S">. A null or empty name
     * clears the text and leaves hasDTD as it was.
     */
    public void startDTD(String name, String publicId, String systemId)
      throws SAXException {
        
        if(name == null || name.equals("")) {
            this.docTypeString = "";
        } else {
            this.hasDTD = true;
            StringBuffer doctype = new StringBuffer();
            boolean havePublicId = false;
            
            doctype.append("<!DOCTYPE ").append(name);
            if(publicId != null && !publicId.equals("")) {
                doctype.append(" PUBLIC \"").append(publicId).append("\"");
                havePublicId = true;
            }
            if(systemId != null && !systemId.equals("")) {
                // After a public id, the system id follows without the SYSTEM keyword.
                if(!havePublicId) {
                    doctype.append(" SYSTEM");
                }
                doctype.append(" \"").append(systemId).append("\"");
            }
            doctype.append(">");
            
            this.docTypeString = doctype.toString();
        }
          
    }
    
    
    public void endDTD() throws SAXException {}
    
    public void startEntity(String name) throws SAXException {}
    public void endEntity(String name) throws SAXException {}
    public void startCDATA() throws SAXException {}
    public void endCDATA() throws SAXException {}
}
