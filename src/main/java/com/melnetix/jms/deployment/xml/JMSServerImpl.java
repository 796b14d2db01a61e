/*
 * Holds one JMSServer XML document as objects, reads it with a SAX parser and writes it back as
 * text. unmarshal makes a new JMSServerImpl that is both the root node and the SAX handler. For
 * each child element, startElement creates an InternalJMSServerImpl or a ForeignJMSServerImpl and
 * makes it the current node, and later events go to that node while it stays current. marshal
 * writes the XML declaration, the DOCTYPE captured by startDTD or setDocType, and the element tree
 * with the namespace declarations seen while parsing. The validate and hasDTD flags decide how
 * parser errors are handled.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * XML binding for the JMSServer root element: one InternalJMSServer and a list of ForeignJMSServer children.
 */
public class JMSServerImpl extends DefaultHandler implements Unmarshallable, LexicalHandler, JMSServer
{
    private InternalJMSServer internalJMSServer;
    private List ForeignJMSServerList;
    /**
     * The full DOCTYPE declaration that marshal writes back; empty when the input had none.
     */
    private  String   docTypeString;
    /**
     * Null means UTF-8, both for the writer and for the XML declaration.
     */
    private  String   outputEncoding;
    /**
     * The node that receives SAX events; this object itself while parsing is at the top level.
     */
    private Unmarshallable zeus_currentUNode;
    private Unmarshallable zeus_parentUNode;
    /**
     * Set by the first JMSServer start tag, so a later JMSServer element at the top level is not
     * taken as the root again.
     */
    private boolean zeus_thisNodeHandled = false;
    /**
     * Set by startDTD when a DOCTYPE names a root element; error and fatalError use it to report
     * validation without a DTD.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Prefix-to-URI pairs from startPrefixMapping, written back as xmlns attributes in the map's
     * iteration order; the empty prefix stands for the default namespace.
     */
    private Map namespaceMappings;

    public JMSServerImpl()
    {
        ForeignJMSServerList = new LinkedList();
        docTypeString="";
        hasDTD = false;
        validate = false;

        namespaceMappings= new HashMap();
    }

    public InternalJMSServer getInternalJMSServer()
    {
        return internalJMSServer;
    }

    public void setInternalJMSServer(InternalJMSServer value)
    {
        internalJMSServer = value;
    }

    public List getForeignJMSServerList()
    {
        return ForeignJMSServerList;
    }

    public void setForeignJMSServerList(List list)
    {
        // Replaces the list itself, so later adds go to the list passed in.
        ForeignJMSServerList = list;
    }

    public void addForeignJMSServer(ForeignJMSServer foreignJMSServer)
    {
        ForeignJMSServerList.add(foreignJMSServer);
    }

    public void removeForeignJMSServer(ForeignJMSServer foreignJMSServer)
    {
        ForeignJMSServerList.remove(foreignJMSServer);
    }

    /**
     * Builds the DOCTYPE text through startDTD, which as written in this class throws nothing.
     */
    public void setDocType( String name, String pubTag, String uri)
    {
        try
        {
            startDTD( name, pubTag, uri);
        }
        catch( SAXException e)
        {
        }
    }

    public void setOutputEncoding( String encoding)
    {
        outputEncoding = encoding;
    }

    public void marshal(File file) throws IOException
    {
        // The writer wraps fos and is closed by marshal(Writer); the finally block also closes fos
        // when writing fails.
        FileOutputStream fos = new FileOutputStream(file);
        try
        {
            Writer fw = new OutputStreamWriter(fos, outputEncoding != null ? outputEncoding : "UTF-8");
            marshal(fw);
        }
        finally
        {
            fos.close();
        }
    }

    public void marshal(OutputStream os) throws IOException
    {
        // marshal(Writer) closes this writer, and with it the caller's stream.
        OutputStreamWriter osw = new OutputStreamWriter(os, outputEncoding != null ? outputEncoding : "UTF-8");
        marshal(osw);
    }

    public void marshal(Writer w) throws IOException
    {
        // With no encoding set, the header is <?xml version="1.0" encoding="UTF-8"?> followed by a
        // blank line.
        w.write("<?xml version=\"1.0\" ");

        if( outputEncoding != null)
        {
            w.write( "encoding=\"");
            w.write( outputEncoding);
            w.write( "\"?>\n\n");
        }
        else
            w.write( "encoding=\"UTF-8\"?>\n\n");

        // An empty docTypeString leaves just an empty line.
        w.write( docTypeString);
        w.write("\n");
        writeXMLRepresentation(w, "" );

        w.flush();
        w.close();
    }

    // Write the XML representation of this node for marshalling
    protected void writeXMLRepresentation(Writer w, String padding) throws IOException
    {
        String ind = padding;
        w.write(ind);
        w.write("<");
        w.write("JMSServer");

        // An empty prefix gives xmlns="uri" and a prefix p gives xmlns:p="uri". Each is followed
        // by a newline and eight spaces, so the next declaration starts on its own line.
        Set keyList = namespaceMappings.keySet();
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
        w.write(">\n");

        // The children are cast to the Impl classes, as the other nodes of this binding do.
        if( internalJMSServer != null)
            ((InternalJMSServerImpl) internalJMSServer).writeXMLRepresentation(w, new StringBuffer(ind).append("  ").toString());
        // Children are written two spaces deeper than this element, the internal server first and
        // then the foreign servers in list order.
        for( Iterator i = ForeignJMSServerList.iterator(); i.hasNext();)
            ((ForeignJMSServerImpl) i.next()).writeXMLRepresentation(w, new StringBuffer(ind).append("  ").toString());

        w.write(ind);
        w.write("</JMSServer>\n");
    }

    public static JMSServer unmarshal(InputStream is, boolean validating) throws IOException
    {
        return unmarshal(new InputSource(is), validating);
    }

    public static JMSServer unmarshal(Reader r, boolean validating) throws IOException
    {
        return unmarshal(new InputSource(r), validating);
    }

    private static JMSServer unmarshal(InputSource is, boolean validating) throws IOException
    {
        // The root object is also the content, error and lexical handler, so parse fills it in
        // place.
        JMSServerImpl jhead = new JMSServerImpl();
        jhead.setValidating( validating);
        jhead.setCurrentUNode( jhead);
        jhead.setParentUNode( null);
        XMLReader xmlreader = null;
        // The parser class comes from the org.xml.sax.driver system property, with Xerces as the
        // default.
        String parserName=System.getProperty( "org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try
        {
            xmlreader = XMLReaderFactory.createXMLReader( parserName);
            xmlreader.setErrorHandler( jhead);
            xmlreader.setProperty( "http://xml.org/sax/properties/lexical-handler", jhead);
            xmlreader.setContentHandler( jhead);
        }
        catch( SAXException e)
        {
            // A parser set-up failure becomes an IOException carrying only its message.
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }
        try
        {
            xmlreader.setFeature( "http://xml.org/sax/features/validation", new Boolean( validating));
            xmlreader.setFeature( "http://xml.org/sax/features/namespaces", true);
            xmlreader.setFeature( "http://xml.org/sax/features/namespace-prefixes", false);
            try
            {
                // External entities are turned off where the parser supports that; a parser that
                // rejects these features still parses with its defaults.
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
                    // Without validation the external DTD is not loaded either, yet startDTD still
                    // records the DOCTYPE from the document.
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
            // Parse errors, including those raised by error and fatalError, reach the caller as an
            // IOException carrying the message only.
            throw new IOException( "Error parsing XML document: " + e.getMessage());
        }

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

    public void startDocument() throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    public void startPrefixMapping( String prefix, String uri) throws SAXException
    {
        namespaceMappings.put( prefix, uri);
    }

    public void startElement(String namespaceUri, String localNameOfElement, String qName, Attributes attribs) throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        // While a child is current, every start tag, including nested ones, goes to it.
        if( currentUNode != this)
        {
            currentUNode.startElement( namespaceUri, localNameOfElement, qName, attribs);
            return;
        }
        // Only the first JMSServer tag marks the root; any top-level element whose name is not
        // handled below is ignored.
        if( localNameOfElement.equals("JMSServer") && !zeus_thisNodeHandled)
        {
            // JMSServer has no attributes
            zeus_thisNodeHandled = true;
            return;
        }
        if( localNameOfElement.equals("InternalJMSServer"))
        {
            // The child gets this root as its parent node, becomes current, and then receives its
            // own start tag. It is stored as the single internal server, so a second
            // InternalJMSServer element replaces the first.
            InternalJMSServerImpl internal = InternalJMSServerImpl.newInstance();
            internal.setParentUNode( getCurrentUNode());
            internal.setCurrentUNode( internal);
            setCurrentUNode( internal);
            internal.startElement( namespaceUri, localNameOfElement, qName, attribs);
            this.internalJMSServer = internal;
            return;
        }
        if( localNameOfElement.equals("ForeignJMSServer"))
        {
            ForeignJMSServerImpl foreign = ForeignJMSServerImpl.newInstance();
            foreign.setParentUNode( getCurrentUNode());
            foreign.setCurrentUNode( foreign);
            setCurrentUNode( foreign);
            foreign.startElement( namespaceUri, localNameOfElement, qName, attribs);
            // Unlike the internal server, each ForeignJMSServer element is appended, keeping
            // document order.
            this.ForeignJMSServerList.add( foreign);
            return;
        }
    }

    public void endElement(String namespaceUri, String localNameOfElement, String qName) throws SAXException
    {
        Unmarshallable currentUNode = getCurrentUNode();

        // End tags go to the current child; when this root is current, the tag is the root's own
        // end tag.
        if( currentUNode != this)
        {
            currentUNode.endElement( namespaceUri, localNameOfElement, qName);
            return;
        }

        // The root built by unmarshal has a null parent, so for it nothing happens here.
        Unmarshallable newUNode = getCurrentUNode().getParentUNode();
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
    }

    public void comment( char ch[], int start, int length) throws SAXException
    {
    }

    public void error( SAXParseException exception) throws SAXException
    {
        // With validation on, a recoverable error is reported as a missing DTD when the document
        // had no DOCTYPE, and is rethrown as it is otherwise; with validation off, every such
        // error is ignored.
        if( validate && !hasDTD)
            throw new SAXException( "Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        if( validate)
            throw exception;
    }

    public void fatalError( SAXParseException exception) throws SAXException
    {
        // Only the missing-DTD case is raised here; in every other case the handler returns
        // without throwing.
        if( validate && !hasDTD)
            throw new SAXException( "Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
    }

    public void startDTD(String name, String publicId, String systemId) throws SAXException
    {
        // A null or empty root name clears the DOCTYPE text, while hasDTD keeps its value.
        if( name == null || name.equals( "") )
        {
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
            // Name JMSServer with only a system id s gives <!DOCTYPE JMSServer SYSTEM "s">; with a
            // public id p as well it gives <!DOCTYPE JMSServer PUBLIC "p" "s">.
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
