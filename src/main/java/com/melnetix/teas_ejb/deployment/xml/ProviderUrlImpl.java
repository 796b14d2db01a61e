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
 * <p>Java class for provider-url element declaration.
 * <pre>
 * &lt;xs:element name="provider-url" type="xs:string"/&gt;
 * </pre>
 */
public class ProviderUrlImpl
  extends DefaultHandler
  implements Cloneable, Unmarshallable, LexicalHandler, ProviderUrl
{
  public ProviderUrlImpl()
  {
  	
    super();
    this.valueSet = false;
    // An empty doctype makes marshal emit just a blank line after the declaration.
    this.docTypeString = "";
    this.hasDTD = false;
    this.validate = false;
    this.namespaceMappings = new HashMap();
  }
  
	/**
	 * Prototype cloned by newInstance
	 */
	private static ProviderUrlImpl prototype = null;
	
	/**
	 * Method setPrototype
	 * 
	 * @param prototype
	 */
	static public void setPrototype(ProviderUrlImpl prototype) {
		// The prototype is static. Once set, newInstance and therefore unmarshal return clones of
		// it, until null restores plain construction.
		ProviderUrlImpl.prototype = prototype;
	}
	
	/**
	 * Method newInstance
	 * 
	 * @return com.melnetix.teas_ejb.deployment.xml.ProviderUrlImpl
	 */
	static public ProviderUrlImpl newInstance() {
		try {
			// A cloned instance copies the prototype's fields shallowly, except for the namespace
			// map, which gets its own copy, and the handled flag, which is reset.
			if (prototype != null) {
				ProviderUrlImpl clone = (ProviderUrlImpl) prototype.clone();
				clone.namespaceMappings = new HashMap(prototype.namespaceMappings);
				clone.thisNodeHandled = false;
				return clone;
			}
			return new ProviderUrlImpl();
		} catch (CloneNotSupportedException e) {
		
			return null;
		}
	}
	

    /**
     * Get current active value
     *
     * @return the current value
     */
    public String getValue()
    {
        return this.value;
    }

    /**
     * Set current active value
     *
     * @param value the new value
     */
    public void setValue(String value)
    {
        this.value = value;
        this.valueSet = true;
    }

    /**
     * Sets the doctype of the XML representation.
     *
     * @param rootElementName The name of the root element in the XML document.
     * @param publicId The public Id of the DTD
     * @param systemId The system Id of the DTD
     */
    public void setDocType(
        String rootElementName,
        String publicId,
        String systemId)
    {
        try
        {
            // startDTD throws nothing, so this catch only satisfies its declared SAXException.
            this.startDTD(rootElementName, publicId, systemId);
        }
        catch (SAXException e)
        {

            ;
        }
    }

    /**
     * Sets the XML Output encoding
     *
     * @param outputEncoding The XML Output encoding
     */
    public void setOutputEncoding(String outputEncoding)
    {
        this.outputEncoding = outputEncoding;
    }

    /**
     * Marshalles the class to the given File.
     *
     * @param file File object to write the XML representation to.
     *
     * @exception IOException
     */
    public void marshal(File file)
        throws IOException
    {
        OutputStream stream = new FileOutputStream(file);
        try
        {
            this.marshal(stream);
        }
        finally
        {
            stream.close();
        }
    }

    /**
     * Marshalles the class to the given OutputStream.
     *
     * @param stream OutpuStream to write the XML representation to;
     *
     * @exception IOException
     */
    public void marshal(OutputStream stream)
        throws IOException
    {
        // Closing the wrapping writer in marshal(Writer) also closes the caller's stream.
        this.marshal(new OutputStreamWriter(stream,
                (this.outputEncoding != null) ? this.outputEncoding : "UTF-8"));
    }

    /**
     * Marshalles the class to the given Writer.
     *
     * @param writer Writer to write the XML representation to.
     *
     * @exception IOException
     */
    public void marshal(Writer writer)
        throws IOException
    {
        writer.write("<?xml version=\"1.0\" ");

        // The encoding named here is only a label. The Writer's charset does the actual encoding,
        // so they agree only if the caller chooses a matching writer.
        if (this.outputEncoding != null)
        {
            writer.write("encoding=\"");
            writer.write(this.outputEncoding);
            writer.write("\"?>\n\n");
        }
        else
        {
            writer.write("encoding=\"UTF-8\"?>\n\n");
        }

        writer.write(this.docTypeString);
        writer.write("\n");
        this.writeXMLRepresentation(writer, "");
        writer.flush();
        // The writer is closed after flushing, so the caller cannot append to it afterwards.
        writer.close();
    }

    /**
     * Writes the XML representation of this class
     *
     * @param writer Writer to write the XML Representation to
     * @param nesting String with whitespaces for XML Nesting
     *
     * @exception IOException
     */
    protected void writeXMLRepresentation(Writer writer, String nesting)
        throws IOException
    {
        writer.write(nesting);
        writer.write("<provider-url");

        Iterator prefixes = this.namespaceMappings.keySet().iterator();

        // HashMap gives no fixed order, so xmlns attributes may appear in any order. Each is
        // followed by a newline and eight spaces.
        while (prefixes.hasNext())
        {
            String prefix = (String) prefixes.next();
            String namespaceUri = (String) this.namespaceMappings.get(prefix);
            writer.write(" xmlns");

            // A blank prefix means the default namespace, written as plain xmlns="...".
            if (!prefix.trim().equals(""))
            {
                writer.write(":");
                writer.write(prefix);
            }

            writer.write("=\"");
            writer.write(namespaceUri);
            writer.write("\"\n        ");
        }

        // Null writes "<provider-url/>". Any string, even "", writes an open/close pair, and
        // unmarshal always leaves at least "".
        if (this.getValue() != null)
        {
            writer.write(">");
            writer.write(this.escapeTextValue(this.getValue()));
            writer.write("</provider-url>\n");
        }
        else
        {
            writer.write("/>\n");
        }
    }

    /**
     * Escapes an attribute values (&quot;, &amp; and &lt;)
     *
     * @param value Attribute value to be escaped
     *
     * @return Escaped attribute value
     */
    private String escapeAttributeValue(String value)
    {
        String s = value;

        for (int i = 0; i < s.length(); i++)
        {
            if (s.charAt(i) == '"')
            {
                s = new StringBuffer().append(s.substring(0, i)).append(
                        "&quot;").append(s.substring(i + 1)).toString();
            }
            else if (s.charAt(i) == '&')
            {
                s = new StringBuffer().append(s.substring(0, i)).append(
                        "&amp;").append(s.substring(i + 1)).toString();
            }
            else if (s.charAt(i) == '<')
            {
                s = new StringBuffer().append(s.substring(0, i)).append(
                        "&lt;").append(s.substring(i + 1)).toString();
            }
        }

        return s;
    }

    /**
     * Escapes element text values (&amp;, &lt; and &gt;)
     *
     * @param value Element text vlue to be escaped
     *
     * @return Escaped text value
     */
    private String escapeTextValue(String value)
    {
        // Each &, < or > is swapped for a longer entity and the scan continues past the swapped
        // position. The entity's characters are never matched again. Example: "x>1" becomes
        // "x&gt;1".
        String s = value;

        for (int i = 0; i < s.length(); i++)
        {
            char ch = s.charAt(i);

            if (ch == '&')
            {
                s = new StringBuffer().append(s.substring(0, i)).append("&amp;").append(s.substring(i + 1)).toString();
            }
            else if (ch == '<')
            {
                s = new StringBuffer().append(s.substring(0, i)).append("&lt;").append(s.substring(i + 1)).toString();
            }
            else if (ch == '>')
            {
                s = new StringBuffer().append(s.substring(0, i)).append("&gt;").append(s.substring(i + 1)).toString();
            }
        }

        return s;
    }

    /**
     * Sets the entity resolver for the SAX parser. To unmarshal derived
     * classses the user can set a default entity resolver, for example to
     * filter XMLSchema definitions.
     *
     * @param entityResolver The new EntityResolver.
     */
    public static void setEntityResolver(EntityResolver entityResolver)
    {
        ProviderUrlImpl.entityResolver = entityResolver;
    }

    /**
     * Sets the error handler for the SAX parser. To unmarshal derived classes
     * the user can set a default error handler.
     *
     * @param errorHandler The new ErrorHander
     */
    public static void setErrorHandler(ErrorHandler errorHandler)
    {
        ProviderUrlImpl.errorHandler = errorHandler;
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param file File to read the XML representation from
     *
     * @return resulting instance of ProviderUrl
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(File file)
        throws IOException
    {
        Reader reader = new FileReader(file);
        try
        {
            return unmarshal(reader);
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param file File to read the XML representation from
     * @param validate Turns on validation of the XML document
     *
     * @return resulting instance of ProviderUrl
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(File file, boolean validate)
        throws IOException
    {
        Reader reader = new FileReader(file);
        try
        {
            return unmarshal(reader, validate);
        }
        finally
        {
            reader.close();
        }
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param stream InputStream to read the XML Representation from
     *
     * @return resulting instance of ProviderUrl
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(InputStream stream)
        throws IOException
    {
        return unmarshalSource(new InputSource(stream), false);
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param stream InputStream to read the XML Representation from
     * @param validate Turns on validation of the XML document
     *
     * @return resulting instance of ProviderUrl
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(
        InputStream stream,
        boolean validate)
        throws IOException
    {
        return unmarshalSource(new InputSource(stream), validate);
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param reader Reader to read the XML Representation from.
     *
     * @return resulting ProviderUrl object.
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(Reader reader)
        throws IOException
    {
        return unmarshal(reader, false);
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param reader Reader to read the XML Representation from.
     * @param validate Turns on validation of the XML document
     *
     * @return resulting ProviderUrl object.
     *
     * @exception IOException
     */
    public static ProviderUrl unmarshal(Reader reader, boolean validate)
        throws IOException
    {
        return unmarshalSource(new InputSource(reader), validate);
    }

    /**
     * Parses the given input source into a new class instance.
     *
     * @param input InputSource to read the XML Representation from.
     * @param validate Turns on validation of the XML document
     *
     * @return resulting ProviderUrl object.
     *
     * @exception IOException
     */
    private static ProviderUrl unmarshalSource(InputSource input, boolean validate)
        throws IOException
    {
        ProviderUrlImpl unode = newInstance();
        unode.setValidating(validate);

        // Set itself as the current node
        unode.setCurrentUNode(unode);
        // No parent means endElement leaves the current node as it is once this element ends.
        unode.setParentUNode(null);

        XMLReader xmlreader = null;

        // Load the corresponding XML parser.
        String parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try
        {
            // The parser comes from org.xml.sax.driver, or defaults to the Xerces class, which
            // must be loadable. A failure surfaces as an IOException.
            xmlreader = XMLReaderFactory.createXMLReader(parserName);

            if (entityResolver != null)
            {
                xmlreader.setEntityResolver(entityResolver);
            }

            // The node itself is the parser's error handler, so the check in error and fatalError
            // runs before the static errorHandler is consulted.
            xmlreader.setErrorHandler(unode);
            // Being the lexical handler is what makes the parser call startDTD on a DOCTYPE. That
            // is the only place hasDTD turns true during a parse, and the doctype it records is
            // written back by marshal.
            xmlreader.setProperty("http://xml.org/sax/properties/lexical-handler", unode);

            xmlreader.setContentHandler(unode);
        }
        catch (SAXException e)
        {
            // Only the message text is kept. The original exception is not chained.
            throw new IOException("Could not load XML parser: "
                + e.getMessage());
        }

        // Read the XML Input and generate the unmarshalled classes
        try
        {
            xmlreader.setFeature("http://xml.org/sax/features/validation",
                new Boolean(validate));
            // Do not expand external general or parameter entities
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (!validate)
            {
                try
                {
                    xmlreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                }
                catch (SAXException ignored)
                {
                }
            }
            // Namespace processing has to stay on, because startElement compares localName, which
            // may be empty without it, and startPrefixMapping needs it to be reported at all.
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            // Keeping this off means xmlns declarations never show up as attributes. They come
            // only through startPrefixMapping.
            xmlreader.setFeature(
                "http://xml.org/sax/features/namespace-prefixes", false);
            xmlreader.parse(input);
        }
        catch (SAXException e)
        {
            throw new IOException("Error parsing XML document: "
                + e.getMessage());
        }

        return unode;
    }

    /**
     * Gets the parent Unmarshallable node during unmarshalling. This property
     * is important to maintain because it must be restored once a subelement
     * is processed.
     *
     * @return The Unmarshallable for the parent node.
     */
    public Unmarshallable getParentUNode()
    {
        return parentUNode;
    }

    /**
     * Sets the parent Unmarshallable node during unmarshalling. This property
     * is important to maintain because it must be restored once a subelement
     * is processed.
     *
     * @param parentUNode The Unmarshallable for the parent node.
     */
    public void setParentUNode(Unmarshallable parentUNode)
    {
        this.parentUNode = parentUNode;
    }

    /**
     * Gets the current unmarshallable node.
     *
     * @return The current Unmarshallable node.
     */
    public Unmarshallable getCurrentUNode()
    {
        return currentUNode;
    }

    /**
     * Sets the current unmarshallable node.
     *
     * @param currentUNode The new current Unmarshallable node.
     */
    public void setCurrentUNode(Unmarshallable currentUNode)
    {
        this.currentUNode = currentUNode;
    }

    /**
     * Validate that input conforms to DTD.
     *
     * @param validate
     */
    public void setValidating(boolean validate)
    {
        this.validate = validate;
    }

    /**
     * SAX Required implementations below.
     */

    /**
     * SAX parsing indicates the start of the document. This implementation
     * does nothing.
     *
     * @exception SAXException
     */
    public void startDocument()
        throws SAXException
    {
        return;
    }

    /**
     * SAX parsing provides current location in the document for error
     * reporting.
     *
     * @param locator Locator in the XML document
     */
    public void setDocumentLocator(Locator locator)
    {
        return;
    }

    /**
     * SAX parsing reports namespace mappings for elements. This is used later
     * to reconstruct the XML Representation
     *
     * @param prefix Namespace prefix string
     * @param uri URI for prefix
     *
     * @exception SAXException
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        // This is called before startElement of the declaring element, nested ones too, so one map
        // gathers mappings from the whole document.
        this.namespaceMappings.put(prefix, uri);
    }

    /**
     * SAX parsing indicates the start of an element
     *
     * @param namespaceURI Namespace the element is in.
     * @param localName Local name of the element.
     * @param qName Qualified name of the element.
     * @param atts Attributes for the element.
     *
     * @exception SAXException
     */
    public void startElement(
        String namespaceURI,
        String localName,
        String qName,
        Attributes atts)
        throws SAXException
    {
        Unmarshallable currentNode = this.getCurrentUNode();

        // Pass on to nested element unmarshaller if present
        if (currentNode != this)
        {
            // While a nested unmarshaller is current, events are forwarded to it and this node's
            // state stays untouched.
            currentNode.startElement(namespaceURI, localName, qName, atts);

            return;
        }

        // If we get here we're handling the actual element
        if (localName.equals("provider-url") && !this.thisNodeHandled)
        {
            int attrMax = atts.getLength();

            for (int i = 0; i < attrMax; i++)
            {
                String attrName = atts.getLocalName(i);
                String attrValue = atts.getValue(i);
            }

            // Later start tags, even another provider-url, fall through without effect.
            thisNodeHandled = true;

            return;
        }
    } // startElement(String,...)

    /**
     * SAX parsing reports the ending of the current element
     *
     * @param namespaceURI Namespace the element is in.
     * @param localName Local name of the element.
     * @param qName Qualified name of the element.
     *
     * @exception SAXException
     */
    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException
    {
        Unmarshallable currentNode = this.getCurrentUNode();
        Unmarshallable parentNode = null;

        // Pass on to nested element unmarshaller if present
        if (currentNode != this)
        {
            currentNode.endElement(namespaceURI, localName, qName);

            return;
        }

        // Text-less elements get "" rather than null, which marshal turns into an open/close pair
        // instead of a self-closing tag.
        if (this.value == null)
        {
            this.value = "";
        }

        // If we get here we're back at the creating node, so hand control back to the parent
        parentNode = this.getCurrentUNode().getParentUNode();

        // Null for the top-level element, because unmarshal sets no parent. Otherwise control
        // passes back by making the parent its own current node.
        if (parentNode != null)
        {
            parentNode.setCurrentUNode(parentNode);
        }
    }

    /**
     * Method characters
     *
     * @param ch
     * @param start
     * @param length
     *
     * @exception SAXException
     */
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        Unmarshallable currentNode = this.getCurrentUNode();

        // Pass on to nested element unmarshaller if present
        if (currentNode != this)
        {
            currentNode.characters(ch, start, length);

            return;
        }

        String text = new String(ch, start, length);

        if (this.value == null)
        {
            this.value = text;
        }
        else
        {
            this.value = new StringBuffer(this.value).append(text).toString();
        }
    }

    /**
     * Method comment
     *
     * @param ch
     * @param start
     * @param length
     *
     * @exception SAXException
     */
    public void comment(char[] ch, int start, int length)
        throws SAXException
    {
        return;
    }

    /**
     * Method warning
     *
     * @param e
     *
     * @exception SAXException
     */
    public void warning(SAXParseException e)
        throws SAXException
    {
        // Warnings are dropped unless a static errorHandler has been set.
        if (errorHandler != null)
        {
            errorHandler.warning(e);
        }
    }

    /**
     * Method error
     *
     * @param e
     *
     * @exception SAXException
     */
    public void error(SAXParseException e)
        throws SAXException
    {
        // Because this comes before delegation, a validating parse of a document without DOCTYPE
        // always fails with this message, and the errorHandler never sees those errors. With no
        // handler, other errors end a validating parse and are ignored otherwise.
        if (this.validate && !this.hasDTD)
        {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }

        if (errorHandler != null)
        {
            errorHandler.error(e);
        }
        else if (this.validate)
        {
            throw e;
        }
    }

    /**
     * Method fatalError
     *
     * @param e
     *
     * @exception SAXException
     */
    public void fatalError(SAXParseException e)
        throws SAXException
    {
        // This mirrors error. With no errorHandler set, a fatal error is neither rethrown nor
        // reported from here.
        if (this.validate && !this.hasDTD)
        {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }

        if (errorHandler != null)
        {
            errorHandler.fatalError(e);
        }
    }

    /**
     * Method startDTD
     *
     * @param rootElementName
     * @param publicId
     * @param systemId
     *
     * @exception SAXException
     */
    public void startDTD(
        String rootElementName,
        String publicId,
        String systemId)
        throws SAXException
    {
        // With a null or empty root name the doctype is cleared, but hasDTD keeps its previous
        // value. For root "r": public "P" and system "S" give <!DOCTYPE r PUBLIC "P" "S">, and
        // system "S" alone gives <!DOCTYPE r SYSTEM "S">.
        if ((rootElementName != null) && !rootElementName.equals(""))
        {
            // This is reached both from setDocType and from the parser, so a document read by
            // unmarshal retains its DOCTYPE.
            this.hasDTD = true;

            StringBuffer s = new StringBuffer();
            boolean hasPublicId = false;
            s.append("<!DOCTYPE ").append(rootElementName);

            if ((publicId != null) && !publicId.equals(""))
            {
                s.append(" PUBLIC \"").append(publicId).append("\"");
                hasPublicId = true;
            }

            if ((systemId != null) && !systemId.equals(""))
            {
                // SYSTEM is written only without a public id. After PUBLIC, the system id stands
                // alone.
                if (!hasPublicId)
                {
                    s.append(" SYSTEM");
                }

                s.append(" \"").append(systemId).append("\"");
            }

            s.append(">");
            this.docTypeString = s.toString();
        }
        else
        {
            this.docTypeString = "";
        }
    }

    /**
     * Method endDTD
     *
     * @exception SAXException
     */
    public void endDTD()
        throws SAXException
    {
        return;
    }

    /**
     * Method startEntity
     *
     * @param name
     *
     * @exception SAXException
     */
    public void startEntity(String name)
        throws SAXException
    {
        return;
    }

    /**
     * Method endEntity
     *
     * @param name
     *
     * @exception SAXException
     */
    public void endEntity(String name)
        throws SAXException
    {
        return;
    }

    /**
     * Method startCDATA
     *
     * @exception SAXException
     */
    public void startCDATA()
        throws SAXException
    {
        return;
    }

    /**
     * Method endCDATA
     *
     * @exception SAXException
     */
    public void endCDATA()
        throws SAXException
    {
        return;
    }

    /**
     * Current active value
     */
    private String value;

    /**
     * Whether a value has been set
     */
    private boolean valueSet;
    private String docTypeString;
    private String outputEncoding;
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;
    /**
     * Guards against treating more than one provider-url start tag as this element.
     */
    private boolean thisNodeHandled = false;
    private boolean hasDTD;
    private boolean validate;
    /**
     * Prefix to URI, with "" for the default namespace, filled during parsing and re-emitted as
     * xmlns attributes. A prefix seen twice keeps its last URI.
     */
    private Map namespaceMappings;
    /**
     * Static fields, so setEntityResolver and setErrorHandler affect all later unmarshal calls of
     * this class, across threads.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

}
