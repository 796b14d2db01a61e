package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds the value of one JMSTopic element inside an InternalJMSServer, which hands it the SAX events
 * of that element.
 */
public class JMSTopicImpl extends DefaultHandler implements Unmarshallable, LexicalHandler, JMSTopic
{
    // begin node "JMSTopic"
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
     * Only the first JMSTopic start tag reads attributes; later ones are ignored.
     */
    private boolean zeus_thisNodeHandled = false;
    /**
     * Set only by startDTD with a non-empty root name.
     */
    private boolean hasDTD;
    private boolean validate;
    /**
     * Collected by startPrefixMapping and written back as xmlns attributes in no fixed order.
     */
    private Map namespaceMappings;

    public static JMSTopicImpl newInstance()
    {
        return new JMSTopicImpl();
    }

    /**
     * The flag starts false and the DOCTYPE empty, so a fresh instance marshals as a bare
     * <JMSTopic/> with no DOCTYPE line.
     */
    public JMSTopicImpl() 
    {
        zeus_JNDINameSet = false;
        docTypeString="";
        hasDTD = false;
        validate = false;

        namespaceMappings= new HashMap();
    }

    // begin getter and setters for node "JMSTopic"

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
        w.write("JMSTopic");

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
            if( localNameOfElement.equals("JMSTopic") && !zeus_thisNodeHandled)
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

    /**
     * Topic with id q.dtd gives <!DOCTYPE JMSTopic SYSTEM "q.dtd">. Adding public id P gives
     * <!DOCTYPE JMSTopic PUBLIC "P" "q.dtd">.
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
