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
 * Binds the property element, with an optional property-name and an optional column-name child.
 * While unmarshalling it is also the SAX handler and passes events on to whichever child is open.
 */
public class PropertyImpl
extends DefaultHandler
implements Cloneable, Unmarshallable, LexicalHandler,
Property {
  

    
  
  	/**
	 * The property-name child element.
	 */
	private PropertyName propertyName;
	

	/**
	 * The column-name child element.
	 */
	private ColumnName columnName;
	

    
	/**
	 * Holds value of property docTypeString.
	 */
	private String docTypeString;

    /**
     * Specifies encoding to use while writing xml document.
     */
    private String outputEncoding;

	
	
  
   /**
    * Node that SAX events are passed to: this object, or the child element being parsed between
    * its start and end tags.
    */
   private Unmarshallable currentUNode;
   private Unmarshallable parentUNode;
   /**
    * Only the first property start tag is taken as this element.
    */
   private boolean thisNodeHandled = false; 
   private boolean hasDTD;
   private boolean validate;  
   /**
    * Prefix-to-URI pairs from parsing, written back as xmlns attributes on the property tag in
    * HashMap order.
    */
   private Map namespaceMappings;
   private static EntityResolver entityResolver; 
   private static ErrorHandler errorHandler;
      
   /**
    * When set, newInstance returns clones of it. Each clone gets its own copy of namespaceMappings
    * and a reset thisNodeHandled.
    */
   private static PropertyImpl prototype = null; 
   
   /** Specify an object to be cloned by the default factory method */
   public static void setPrototype(PropertyImpl p) {
       prototype = p;
     }

   /** Instance factory method. A clone will be created of the
     * instance set by setPrototype if it is non-null. Otherwise
     * a new instance is created using the normal constructor.
     */
     
  public static PropertyImpl newInstance() {
      try {  
        if (prototype == null)
          return new PropertyImpl();
        PropertyImpl obj = (PropertyImpl)prototype.clone();
        obj.namespaceMappings = new HashMap(obj.namespaceMappings);
        obj.thisNodeHandled = false;
        return obj;
      } catch (CloneNotSupportedException e) {
      } 
      // Reached only if clone throws, which the Cloneable marker on this class rules out.
      return null; 
  }
  
  
  /** Default constructor. */
  public  PropertyImpl(){
  	  docTypeString = "";
  	  hasDTD = false;
	  validate = false;
	  namespaceMappings = new HashMap();
  }

  
    /** Getter for property propertyName.
 	 * @return Value of property propertyName.
 	 */
  	public PropertyName getPropertyName() { 
  		return this.propertyName; 
  	}

    	  	
  	
    /** Setter for property propertyName.
     * @param propertyName New value of property propertyName.
     */
  	public void setPropertyName(PropertyName propertyName) {	
  		this.propertyName = propertyName; 
  	}
  

  
    /** Getter for property columnName.
 	 * @return Value of property columnName.
 	 */
  	public ColumnName getColumnName() { 
  		return this.columnName; 
  	}

    	  	
  	
    /** Setter for property columnName.
     * @param columnName New value of property columnName.
     */
  	public void setColumnName(ColumnName columnName) {	
  		this.columnName = columnName; 
  	}
  

    
  	 
   
    /** Set DOCTYPE string to be sent preceding document data */
	public void setDocType(String name, String publicId, String systemID) {
		try{
  	        this.startDTD(name, publicId, systemID);
		} catch(SAXException e) {}
    }


    /** Set encoding to be used if marshal(...) methods are called */
    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }


    /** Marshal as XML and write to specified File */
    public void marshal(File f) throws IOException {
        // The bytes are encoded in outputEncoding, or UTF-8 when that is null, as the declaration
        // names.
        FileOutputStream fos = new FileOutputStream(f);
        OutputStreamWriter fw;
        try {
            fw = new OutputStreamWriter(fos,
                this.outputEncoding != null ? this.outputEncoding : "UTF-8");
        } catch (IOException e) {
            fos.close();
            throw e;
        }
        this.marshal(fw);
    }
    
    /** Marshal as XML and write to specified OutputStream */
    public void marshal(OutputStream os) throws IOException{
        OutputStreamWriter osw = new OutputStreamWriter(os,
            this.outputEncoding != null ? this.outputEncoding : "UTF-8");
        this.marshal(osw);
    }
    
    
    /** Marshal as XML and write to specified Writer */
    public void marshal(Writer out) throws IOException{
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
        // Closes the caller's Writer as well.
        out.close();
    }
    
    
    protected void writeXMLRepresentation(Writer out, String indent) 
      throws IOException {
      
      out.write(indent);
      out.write("<property");
      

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
      

      // The tag is always written open with a separate closing tag, even when both children are
      // null.
      out.write(">");
      out.write("\n");
	  
      
        
        // Children are written in a fixed order, property-name then column-name, two spaces deeper
        // than this tag. The casts need the Impl classes; any other implementation of the
        // interfaces throws ClassCastException here.
        if(this.propertyName != null) {
            ((PropertyNameImpl)this.propertyName).
              writeXMLRepresentation(out, indent + "  ");
        }
	  
	  
      
        
        if(this.columnName != null) {
            ((ColumnNameImpl)this.columnName).
              writeXMLRepresentation(out, indent + "  ");
        }
	  
	  
      out.write(indent);
      out.write("</property>\n");
    }
    
    
    private String escapeAttributeValue(String values) {
        String s = values;
        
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
    
    
    private String escapeTextValue(String values) {
        String s = values;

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
    public static Property unmarshal(File f) throws IOException {
        FileReader fr = new FileReader(f);
        try {
            return unmarshal(fr);
        } finally {
            fr.close();
        }
    }
    
    
    /** Unmarshal instance of this from specified file, optionally validating */
    public static Property unmarshal(File f, boolean val) 
      throws IOException {  
        FileReader fr = new FileReader(f);
        try {
            return unmarshal(fr, val);
        } finally {
            fr.close();
        }
    }
    
    
    /** Unmarshal instance of this from specified InputStream */
    public static Property unmarshal(InputStream is) throws IOException {
        return unmarshal(new InputSource(is), false);
    }
    
    
    /** Unmarshal instance of this from specified InputStream, optionally validating */
    public static Property unmarshal(InputStream is, boolean val) 
      throws IOException {
        return unmarshal(new InputSource(is), val);
    }
    
    
    /** Unmarshal instance of this from specified Reader */
    public static Property unmarshal(Reader r) throws IOException {
        return unmarshal(r, false);
    }
    
    
    /** Unmarshal instance of this from specified Reader, optionally validating */
    public static Property unmarshal(Reader r, boolean val) 
      throws IOException {
        return unmarshal(new InputSource(r), val);
    }
    
    
    /** Unmarshal instance of this from specified input source, optionally validating */
    private static Property unmarshal(InputSource src, boolean val) 
      throws IOException {
      
        // Root node with no parent; child nodes are linked to it as they are met.
        PropertyImpl instance = PropertyImpl.newInstance();
        instance.setValidating(val);
        instance.setCurrentUNode(instance);
        instance.setParentUNode(null);
        
        // Get the actual SAX parser
        XMLReader parser = null;
        // The parser class comes from org.xml.sax.driver, with the Xerces SAX parser as default.
        String sfactName = System.getProperty("org.xml.sax.driver",
                    "org.apache.xerces.parsers.SAXParser");
        
        try{
          parser = XMLReaderFactory.createXMLReader(sfactName);

          // Set the various handlers in the parser
          
          if(entityResolver != null) {
              parser.setEntityResolver(entityResolver);
          }
          parser.setErrorHandler(instance); 
          // Needed so that startDTD is called and the input's DOCTYPE is kept.
          parser.setProperty("http://xml.org/sax/properties/lexical-handler",
                                 instance);
          parser.setContentHandler(instance);
        } catch(SAXException e) {
            throw new IOException("Could not load XML parser: " + 
                                  e.getMessage());
        }

        try{
          // Set some features 

          parser.setFeature("http://xml.org/sax/features/validation",
                            (new Boolean(val)));
          // Must stay on: element matching below relies on localName.
          parser.setFeature("http://xml.org/sax/features/namespaces",
                            true);
          parser.setFeature("http://xml.org/sax/features/namespace-prefixes",
                            false);
          try {
              // Disabled where the parser allows it; otherwise the parser's default stands.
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
          parser.parse(src);  
        } catch(SAXException e) { 
            // SAX failures reach the caller as an IOException with the message only.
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

      // While a child is open, every event goes to it until its end tag hands control back.
      if(currentNode != this) {
          currentNode.startElement(namespaceURI, localName, qName, atts);
          return;
      }

      if(localName.equals("property") && !thisNodeHandled) {
        // Making sure it is this node, which means first node and no others
        int attrLen=atts.getLength();
        for( int i=0; i<attrLen; i++ ) {
          String attrName = atts.getLocalName(i);
          String attrValue = atts.getValue(i);
        }
        thisNodeHandled = true;
        return;
      }
      
      
      // Only the first property-name is bound; the null check keeps a child that already exists.
      if(localName.equals("property-name") && this.propertyName == null) {
          PropertyNameImpl c = PropertyNameImpl.newInstance();
          // The child records this as its parent so that its endElement can make this current
          // again.
          c.setParentUNode(getCurrentUNode());
          c.setCurrentUNode(c);
          setCurrentUNode(c);
          // Called after the child has become current, so the child treats this tag as its own
          // start tag.
          c.startElement(namespaceURI, localName, qName, atts);
          this.propertyName = c; 
          return;
      }
      
    
      
      if(localName.equals("column-name") && this.columnName == null) {
          ColumnNameImpl c = ColumnNameImpl.newInstance();
          c.setParentUNode(getCurrentUNode());
          c.setCurrentUNode(c);
          setCurrentUNode(c);
          c.startElement(namespaceURI, localName, qName, atts);
          this.columnName = c; 
          return;
      }
      
    
  }
  
  
  public void endElement(String namespaceURI, String localName, String qName)
  throws org.xml.sax.SAXException {

      Unmarshallable currentNode = getCurrentUNode(); 
      
      // End tags inside a child go to that child; the child's own end tag makes this current
      // again.
      if(currentNode != this) {
          currentNode.endElement(namespaceURI, localName, qName);
          return;
      }
      

    	// Gives control back to the enclosing node; for a root nothing happens.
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
    
    // Text directly inside property, such as whitespace between the children, is read and dropped.
    new java.lang.String(ch, start, length);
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
        // Under validation, a document with no DOCTYPE fails with this message in place of the
        // parser's error. Otherwise errors go to errorHandler when one is set, and without one
        // they end a validating parse.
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
        if(validate == true && this.hasDTD == false) {
            throw new SAXException("Validation is turned on, but no DTD " +
            "has been specified in the input XML document. Please supply a " +
            "DTD through a DOCTYPE reference.");
        }
        if(errorHandler != null) {
          errorHandler.fatalError(e);
        }
    }
    
    
    public void startDTD(String name, String publicId, String systemId)
      throws SAXException {
        
        // Name r, public id P and system id S give <!DOCTYPE r PUBLIC "P" "S">; system id S alone
        // gives <!DOCTYPE r SYSTEM "S">. A null or empty name clears the text.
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
