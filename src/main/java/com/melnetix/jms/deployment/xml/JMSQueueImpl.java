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
 * Holds the value of one JMSQueue element and is also the SAX handler that fills it in. Callbacks
 * go to the current node, which for a root built by unmarshal is this object.
 */
public class JMSQueueImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, JMSQueue
{
    // begin node "JMSQueue"
    private	java.lang.String	jNDIName;
    /**
     * Becomes true once setJNDIName runs. Only then is JNDIName written, so an unset value is left
     * out instead of written empty.
     */
    private   boolean 		zeus_JNDINameSet;
    private  String   docTypeString;
    private  String   outputEncoding;
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Only the first JMSQueue start tag reads attributes; later ones are ignored.
     */
    private boolean zeus_thisNodeHandled = false;
    /**
     * Set only by startDTD with a non-empty root name. It is read by error and fatalError when
     * validating.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Collected by startPrefixMapping and written back as xmlns attributes in no fixed order.
     */
    private Map namespaceMappings;

    /**
     * Static, so these apply to every later unmarshal call of this class.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * When set, newInstance returns clones of it carrying the prototype's current values.
     */
    private static JMSQueueImpl prototype = null;

    public static void setPrototype(JMSQueueImpl p)
    {
        prototype = p;
    }

    public static JMSQueueImpl newInstance()
    {
        try
        {
            if (prototype == null)
                return new JMSQueueImpl();
            JMSQueueImpl copy = (JMSQueueImpl) prototype.clone();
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
     * The flag starts false and the DOCTYPE empty, so a fresh instance marshals as a bare
     * <JMSQueue/> with no DOCTYPE line.
     */
    public JMSQueueImpl() 
    {
        zeus_JNDINameSet = false;
        docTypeString="";
        hasDTD = false;
        validate = false;

        namespaceMappings= new HashMap();
    }

    // begin getter and setters for node "JMSQueue"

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
        try
        {
            // startDTD as shown throws nothing. A non-empty root name also sets hasDTD here.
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
        // The header encoding comes from setOutputEncoding, defaulting to UTF-8, and the stream
        // marshal writes the bytes in that same encoding.
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            marshal(fos);
        }
        finally
        {
            fos.close();
        }
    }
    /**
    * Marshal the object to the given OutputStream
    * @param os a OutputStream to write to
    * @exception IOException When there are problems with the given OutputStream
    */
    public void marshal(OutputStream os) throws IOException
    {
        OutputStreamWriter osw = new OutputStreamWriter(os, (outputEncoding != null) ? outputEncoding : "UTF-8");
        marshal(osw);
    }
    /**
    * Marshal the object to the given Writer
    * @param w a Writer to write to
    * @exception IOException When there are problems with the Writer
    */
    public void marshal(Writer w) throws IOException
    {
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
        // Closing here ends the caller's stream or file as well.
        w.close();
    }
    // Write the XML representation of this node for marshalling
    protected void writeXMLRepresentation(Writer w, String padding) throws IOException
    {
        String ind = padding;
        w.write(ind);
        w.write("<");
        w.write("JMSQueue");

        // print the namespace mappings if any are present.
        Set keyList = namespaceMappings.keySet();
        
        // Prefix q with URI urn:b gives xmlns:q="urn:b"; a blank prefix gives a default xmlns
        // declaration. Each declaration is followed by a newline and indent.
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

        if (zeus_JNDINameSet)
        {
            w.write(" JNDIName=\"");
            w.write(escapeAttributeValue(jNDIName));
            w.write("\"");
       }

        // Always self-closing, because the element has no content.
        w.write("/>\n");
    }

    /**
     * Each double quote becomes &quot;, so x"y turns into x&quot;y; & becomes &amp; and < becomes
     * &lt;. A null value throws NullPointerException.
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
    * < becomes &lt; and > becomes &gt;, so 1<2 turns into 1&lt;2.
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

    public static JMSQueue unmarshal(File f) throws IOException
    {
        return unmarshal(f, false);
    }

    public static JMSQueue unmarshal(File f, boolean validating) throws IOException
    {
        FileInputStream fis = new FileInputStream(f);
        try
        {
            return unmarshal(fis, validating);
        }
        finally
        {
            fis.close();
        }
    }


    public static JMSQueue unmarshal(InputStream is) throws IOException
    {
        return unmarshal(is, false);
    }

    public static JMSQueue unmarshal(InputStream is, boolean validating) throws IOException
    {
        return unmarshal(new InputSource(is), validating);
    }


    public static JMSQueue unmarshal(Reader r) throws IOException
    {
        return unmarshal(r, false);
    }

    public static JMSQueue unmarshal(Reader r, boolean validating) throws IOException
    {
        return unmarshal(new InputSource(r), validating);
    }

    private static JMSQueue unmarshal(InputSource is, boolean validating) throws IOException
    {
        // The head is its own current node with no parent, so it handles all callbacks.
        JMSQueueImpl jhead = JMSQueueImpl.newInstance();
        jhead.setValidating( validating);
        jhead.setCurrentUNode( jhead);
        jhead.setParentUNode( null);
        /*
         * Get an instance of the parser
         */
        XMLReader xmlreader = null;
        String jaxpPropName = "org.xml.sax.driver";
        // The parser class is read from org.xml.sax.driver and defaults to the Xerces SAX parser.
        // A load failure becomes IOException.
        String parserName=System.getProperty( jaxpPropName, "org.apache.xerces.parsers.SAXParser");

        try
        {
            xmlreader = XMLReaderFactory.createXMLReader( parserName);
        
            if( entityResolver != null)
                xmlreader.setEntityResolver( entityResolver);
            xmlreader.setErrorHandler( jhead);
            // This registration delivers startDTD, so a parsed DOCTYPE is reproduced by marshal.
            xmlreader.setProperty( "http://xml.org/sax/properties/lexical-handler", jhead);
            xmlreader.setContentHandler( jhead);
        }
        catch( SAXException e)
        {
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }
        /*
         * parse the input source
         */
        try
        {
            xmlreader.setFeature( "http://xml.org/sax/features/validation", new Boolean( validating));
            // startElement matches local names, which need namespace processing on. With prefixes
            // off, xmlns declarations come through startPrefixMapping.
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
            // Parse errors and exceptions from the error callbacks reach the caller as IOException
            // with the message only.
            throw new IOException( "Error parsing XML document: " + e.getMessage());
        }

        // If the root is not named JMSQueue, JNDIName stays unset.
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
        // A prefix declared again anywhere in the document replaces its earlier URI.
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
            // Only the local name is compared, so any prefix is accepted.
            if( localNameOfElement.equals("JMSQueue") && !zeus_thisNodeHandled)
            {
                // Initialize the attributes of this object
                int numAttributes = attribs.getLength();
                for( int i = 0; i < numAttributes; i++)
                {
                    String name = attribs.getLocalName(i);
                    String value = attribs.getValue(i);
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
        // For a head built by unmarshal the parent is null, so it stays current.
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
        // When validating without a DOCTYPE, any error is replaced by this message and ends the
        // parse.
        if( validate && !hasDTD)
            throw new SAXException( "Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");

        // With no handler set, recoverable errors are dropped unless validating.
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
     * Queue with id q.dtd gives <!DOCTYPE JMSQueue SYSTEM "q.dtd">. Adding public id P gives
     * <!DOCTYPE JMSQueue PUBLIC "P" "q.dtd">.
     */
    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        if( name == null || name.equals( "") )
        {
            // hasDTD keeps its earlier value when the name is empty.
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
