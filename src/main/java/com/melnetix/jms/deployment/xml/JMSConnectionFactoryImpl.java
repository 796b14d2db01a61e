package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileReader;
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
import java.util.Set;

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
 * Holds the values of one JMSConnectionFactory element and is also the SAX handler that fills them
 * in. Each callback goes first to the current node, which for a root built by unmarshal is this
 * object.
 */
public class JMSConnectionFactoryImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, JMSConnectionFactory
{
    // begin node "JMSConnectionFactory"
    private	java.lang.String	name;
    /**
     * Becomes true once setName runs. writeXMLRepresentation writes Name only when this is true,
     * so an attribute that was never set is left out rather than written empty.
     */
    private   boolean 		zeus_NameSet;
    private	java.lang.String	jNDIName;
    private   boolean 		zeus_JNDINameSet;
    private  String   docTypeString;
    private  String   outputEncoding;
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Only the first JMSConnectionFactory start tag reads attributes; later elements with that
     * name are ignored.
     */
    private boolean zeus_thisNodeHandled = false;
    /**
     * Set only by startDTD with a non-empty root name. error and fatalError read it when
     * validation is on.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Filled by startPrefixMapping while parsing and written back as xmlns attributes by marshal.
     * The order of those attributes is not fixed.
     */
    private Map namespaceMappings;

    /**
     * Static, so one resolver and one handler apply to every later unmarshal call of this class.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * When set, newInstance returns clones of it, so new instances start with whatever values the
     * prototype holds.
     */
    private static JMSConnectionFactoryImpl prototype = null;

    public static void setPrototype(JMSConnectionFactoryImpl p)
    {
        prototype = p;
    }

    public static JMSConnectionFactoryImpl newInstance()
    {
        try
        {
            if (prototype == null)
                return new JMSConnectionFactoryImpl();
            JMSConnectionFactoryImpl copy = (JMSConnectionFactoryImpl) prototype.clone();
            copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
            copy.zeus_thisNodeHandled = false;
            return copy;
        }
        catch(CloneNotSupportedException e)
        {
            // Callers get null when the prototype refuses cloning.
            return null;
        }
    }

    /**
     * All flags start false and the DOCTYPE empty, so a fresh instance marshals as a bare element
     * with no DOCTYPE line.
     */
    public JMSConnectionFactoryImpl() 
    {
        zeus_NameSet = false;
        zeus_JNDINameSet = false;
        docTypeString="";
        hasDTD = false;
        validate = false;

        namespaceMappings= new HashMap();
    }

    // begin getter and setters for node "JMSConnectionFactory"

    /**
    * Get the "Name" attribute. 
    */
    public java.lang.String getName() 
    {
        return name;
    }

    /**
    * Set the "Name" attribute. 
    * @param _name value to set "Name" to.
    */
    public void setName(java.lang.String _name)
    {
        name = _name;
        zeus_NameSet = true;
    }



    /**
    * Get the "JNDIName" attribute. 
    */
    public java.lang.String getJNDIName() 
    {
        return jNDIName;
    }

    /**
    * Set the "JNDIName" attribute. 
    * @param _jNDIName value to set "JNDIName" to.
    */
    public void setJNDIName(java.lang.String _jNDIName)
    {
        jNDIName = _jNDIName;
        zeus_JNDINameSet = true;
    }



    /**
    * Set the document type for the document
    * @param name the root element name of the DOCTYPE
    * @param pubTag the public identifier
    * @param uri the system identifier
    */
    public void setDocType( String name, String pubTag, String uri)
    {
        // startDTD as shown throws nothing. Calling it also sets hasDTD when the root name is not
        // empty.
        try
        {
            startDTD( name, pubTag, uri);
        }
        catch( SAXException e)
        {
        }
    }

    /**
    * Set the output encoding for this document.
    * @param encoding the encoding string to mark this document with.
    */
     public void setOutputEncoding( String encoding)
    {
        outputEncoding = encoding;
    }
    /**
    * Marshal the object to the given File object
    * @param file a File object to write to.
    * @exception IOException When there are problems creating the file
    */
    public void marshal(File file) throws IOException
    {
        // The header encoding comes from setOutputEncoding, defaulting to UTF-8, and this writer
        // encodes the bytes in that same charset.
        OutputStreamWriter fw = new OutputStreamWriter(new FileOutputStream(file), outputEncoding != null ? outputEncoding : "UTF-8");
        marshal(fw);
    }
    /**
    * Marshal the object to the given OutputStream
    * @param os a OutputStream to write to
    * @exception IOException When there are problems with the given OutputStream
    */
    public void marshal(OutputStream os) throws IOException
    {
        OutputStreamWriter osw = new OutputStreamWriter(os, outputEncoding != null ? outputEncoding : "UTF-8");
        marshal(osw);
    }
    /**
    * Marshal the object to the given Writer
    * @param w a Writer to write to
    * @exception IOException When there are problems with the Writer
    */
    public void marshal(Writer w) throws IOException
    {
        // With no encoding set, the header is <?xml version="1.0" encoding="UTF-8"?> followed by a
        // blank line.
        w.write("<?xml version=\"1.0\" ");

        // Include the encoding part of the xml header
        if( outputEncoding != null)
        {
            w.write( "encoding=\"");
            w.write( outputEncoding);
            w.write( "\"?>\n\n");
        }
        else
            w.write( "encoding=\"UTF-8\"?>\n\n");

        w.write( docTypeString);
        w.write("\n");
        writeXMLRepresentation(w, "" );

        w.flush();
        // The writer is closed here, so the caller's stream or file takes no further output.
        w.close();
    }
    // Write the XML representation of this node for marshalling
    protected void writeXMLRepresentation(Writer w, String padding) throws IOException
    {
        String ind = padding;
        w.write(ind);
        w.write("<");
        w.write("JMSConnectionFactory");

        // print the namespace mappings if any are present.
        Set keyList = namespaceMappings.keySet();
        
        // Each mapping becomes one attribute followed by a newline and indent. Prefix j with URI
        // urn:a gives xmlns:j="urn:a"; a blank prefix gives a plain xmlns default declaration.
        for( Iterator nitr = keyList.iterator(); nitr.hasNext();)
        {
            String prefix = (String) nitr.next();
            String uri = (String) namespaceMappings.get( prefix);

            w.write(" xmlns");

            if( !prefix.trim().equals(""))
            {
                w.write(":");
                w.write( prefix);
            }

            w.write("=\"");
            w.write( uri);
            w.write("\"\n        ");
        }

        // Attributes are written in a fixed order, Name before JNDIName, and only when their set
        // flag is true.
        if (zeus_NameSet)
        {
            w.write(" Name=\"");
            w.write(escapeAttributeValue(name));
            w.write("\"");
        }

        if (zeus_JNDINameSet)
        {
            w.write(" JNDIName=\"");
            w.write(escapeAttributeValue(jNDIName));
            w.write("\"");
       }

        // The element is always self-closing, since this node has no children or text.
        w.write("/>\n");
    }

    /**
     * Replaces each double quote with &quot;, so a"b becomes a&quot;b, each ampersand with &amp; and
     * each less-than sign with &lt;. The scan resumes inside the inserted entity. Other characters
     * pass unchanged, and a null value throws NullPointerException.
     */
    private String escapeAttributeValue(String stringToEscape)
        {
        String result=stringToEscape;
        for(int i=0;i<result.length();i++)
        {
                char c=result.charAt(i);
                if(c=='\"')
                {
                        result=result.substring(0,i)+"&quot;"+result.substring(i+1);
                }
                else if(c=='&')
                {
                        result=result.substring(0,i)+"&amp;"+result.substring(i+1);
                }
                else if(c=='<')
                {
                        result=result.substring(0,i)+"&lt;"+result.substring(i+1);
                }
        }
        return result;
    }

   /**
    * Replaces < with &lt; and > with &gt;, so a<b becomes a&lt;b.
    */
   private String escapeTextValue(String stringToEscape)
        {
        String result=stringToEscape;
        for(int i=0;i<result.length();i++)
        {
                char c=result.charAt(i);
                if(c=='<')
                {
                        result=result.substring(0,i)+"&lt;"+result.substring(i+1);
                }
            else if(c=='>')
                {
                        result=result.substring(0,i)+"&gt;"+result.substring(i+1);
                }
        }
        return result;
    }


    // These are related to unmarshalling from an XML document
    public static void setEntityResolver( EntityResolver er)
    {
        entityResolver = er;
    }

    public static void setErrorHandler( ErrorHandler eh)
    {
        errorHandler = eh;
    }

    public static JMSConnectionFactory unmarshal(File f) throws IOException
    {
        return unmarshal(new FileReader(f));
    }

    public static JMSConnectionFactory unmarshal(File f, boolean validating) throws IOException
    {
        return unmarshal(new FileReader(f), validating);
    }


    public static JMSConnectionFactory unmarshal(InputStream is) throws IOException
    {
        return unmarshal(new InputStreamReader(is));
    }

    public static JMSConnectionFactory unmarshal(InputStream is, boolean validating) throws IOException
    {
        return unmarshal(new InputStreamReader(is), validating);
    }


    public static JMSConnectionFactory unmarshal(Reader r) throws IOException
    {
        return unmarshal(r, false);
    }

    /**
     * The new head is its own current node and has no parent, so it handles every callback itself.
     */
    public static JMSConnectionFactory unmarshal(Reader r, boolean validating) throws IOException
    {
        JMSConnectionFactoryImpl jhead = JMSConnectionFactoryImpl.newInstance();
        jhead.setValidating( validating);
        jhead.setCurrentUNode( jhead);
        jhead.setParentUNode( null);
        /*
         * Get an instance of the parser
         */
        XMLReader xmlreader = null;
        String jaxpPropName = "org.xml.sax.driver";
        // The parser class comes from the org.xml.sax.driver system property and defaults to the
        // Xerces SAX parser. A class that cannot be loaded surfaces as IOException.
        String parserName=System.getProperty( jaxpPropName, "org.apache.xerces.parsers.SAXParser");

        try
        {
            xmlreader = XMLReaderFactory.createXMLReader( parserName);
        
            if( entityResolver != null)
                xmlreader.setEntityResolver( entityResolver);
            // The head is the error handler so it can apply the missing-DTD rule before passing
            // errors on.
            xmlreader.setErrorHandler( jhead);
            // The lexical handler is what receives startDTD, so a parsed DOCTYPE is kept and
            // written again by marshal.
            xmlreader.setProperty( "http://xml.org/sax/properties/lexical-handler", jhead);
            xmlreader.setContentHandler( jhead);
        }
        catch( SAXException e)
        {
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }
       /*
         * Get the input stream from which to parse the document
         */
        InputSource is = new InputSource(r);
        /*
         * parse the input source
         */
        try
        {
            xmlreader.setFeature( "http://xml.org/sax/features/validation", new Boolean( validating));
            // Namespaces must stay on because startElement matches on the local name. With
            // prefixes off, xmlns declarations arrive through startPrefixMapping instead of as
            // attributes.
            xmlreader.setFeature( "http://xml.org/sax/features/namespaces", true);
            xmlreader.setFeature( "http://xml.org/sax/features/namespace-prefixes", false);
            // Do not resolve external general or parameter entities, nor load the external DTD
            // unless validating
            try
            {
                xmlreader.setFeature( "http://xml.org/sax/features/external-general-entities", false);
                xmlreader.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch( SAXException e)
            {
                // the parser does not support these features
            }
            if( !validating)
            {
                try
                {
                    xmlreader.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch( SAXException e)
                {
                    // the parser does not support this feature
                }
            }
            xmlreader.parse( is);
        }
        catch( SAXException e)
        {
            // Any SAXException, including one thrown by the error callbacks, reaches the caller as
            // IOException carrying only its message.
            throw new IOException( "Error parsing XML document: " + e.getMessage());
        }

        // If the root element has another name, no attribute is read and both set flags stay
        // false.
        return jhead;
    }

    public Unmarshallable getParentUNode()
    {
        return zeus_parentUNode;
    }

    public void setParentUNode( Unmarshallable us)
    {
        zeus_parentUNode = us;
    }

    public Unmarshallable getCurrentUNode()
    {
        return zeus_currentUNode;
    }
    public void setCurrentUNode( Unmarshallable us)
    {
        zeus_currentUNode = us;
    }
    public void setValidating( boolean setting)
    {
        validate = setting;
    }

    /* The rest of the methods are for SAX callbacks */

    // from ContentHandler
    public void startDocument() throws SAXException
    {
        // body left empty deliberately
    }
    public void setDocumentLocator(Locator locator)
    {
        // body left empty deliberately
    }

    public void startPrefixMapping( String prefix, String uri) throws SAXException
    {
        // Mappings from anywhere in the document collect here; a prefix declared again overwrites
        // its earlier URI.
        namespaceMappings.put( prefix, uri);
    }

    public void startElement(String namespaceUri, String localNameOfElement, String qName, Attributes attribs) throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        if( currentUNode != this)
        {
            currentUNode.startElement( namespaceUri, localNameOfElement, qName, attribs);
            return;
        }
        else
        {
            // Only the local name is tested, so a prefixed JMSConnectionFactory element also
            // matches. Other start tags are ignored.
            if( localNameOfElement.equals("JMSConnectionFactory") && !zeus_thisNodeHandled)
            {
                // Initialize the attributes of this object
                int numAttributes = attribs.getLength();
                for( int i = 0; i < numAttributes; i++)
                {
                    String name = attribs.getLocalName(i);
                    String value = attribs.getValue(i);
                    // Names are compared by local name and case; unknown attributes are skipped.
                    if( name.equals("Name"))
                    {
                        this.setName( value);
                    }
                    if( name.equals("JNDIName"))
                    {
                        this.setJNDIName( value);
                    }
                }
                zeus_thisNodeHandled = true;
                return;
            }
        }
    }
    public void endElement(String namespaceUri, String localNameOfElement, String qName) throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        if( currentUNode != this)
        {
            currentUNode.endElement( namespaceUri, localNameOfElement, qName);
            return;
        }

        // Hand control back to the parent node, if there is one
        Unmarshallable newUNode = getCurrentUNode().getParentUNode();
        // For a head built by unmarshal the parent is null, so end tags leave it as the current
        // node.
        if( newUNode != null)
            newUNode.setCurrentUNode( newUNode);
    }

    public void characters(char [] ch, int start, int length) throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();
        if(  currentUNode != this)
        {
            currentUNode.characters(ch, start, length);
            return;
        }
        // Character data at the top level is ignored
        String s = new String( ch, start, length);
    }

    // from LexicalHandler
    /**
    * Comments are ignored.
    */
    public void comment( char ch[], int start, int length) throws SAXException
    {
        // body left empty deliberately
    }

    // from ErrorHandler
    public void warning( SAXParseException exception) throws SAXException
    {
        if( errorHandler != null)
            errorHandler.warning( exception);
    }
    public void error( SAXParseException exception) throws SAXException
    {
        // When validating a document with no DOCTYPE, every error becomes this fixed message and
        // stops the parse instead of reaching errorHandler.
        if( validate && !hasDTD)
            throw new SAXException( "Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");

        // With no handler set, recoverable errors are dropped and parsing goes on unless validating.
        if( errorHandler != null)
            errorHandler.error( exception);
        else if( validate)
            throw exception;
    }
    public void fatalError( SAXParseException exception) throws SAXException
    {
        if( validate && !hasDTD)
            throw new SAXException( "Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");

        if( errorHandler != null)
            errorHandler.fatalError( exception);
    }

    /**
     * Builds the DOCTYPE line for marshal. Root r alone gives <!DOCTYPE r>. System id s.dtd alone
     * gives <!DOCTYPE r SYSTEM "s.dtd">. Public id P with s.dtd gives <!DOCTYPE r PUBLIC "P"
     * "s.dtd">.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        if( name == null || name.equals( "") )
        {
            // An empty root name removes the DOCTYPE but leaves hasDTD as it was.
            docTypeString = "";
        }
        else
        {
            hasDTD = true;
            StringBuffer dTag = new StringBuffer();
            boolean publicDoc = false;

            dTag.append("<!DOCTYPE ").append( name);
            if( publicId != null && !publicId.equals(""))
            {
                publicDoc = true;
                dTag.append(" PUBLIC \"").append( publicId).append("\"");
            }
            if( systemId != null && !systemId.equals(""))
            {
                if( !publicDoc)
                    dTag.append(" SYSTEM");
                dTag.append(" \"").append( systemId).append("\"");
            }
            dTag.append(">");
            docTypeString = dTag.toString();
        }
    }
    public void endDTD() throws SAXException
    {
        // body left empty deliberately
    }
    public void startEntity(String name) throws SAXException
    {
        // body left empty deliberately
    }
    public void endEntity(String name) throws SAXException
    {
        // body left empty deliberately
    }
    public void startCDATA() throws SAXException
    {
        // body left empty deliberately
    }
    public void endCDATA() throws SAXException
    {
        // body left empty deliberately
    }
}
