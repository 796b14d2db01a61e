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
 * SAX based marshaller and unmarshaller for the property-name element.
 *
 */
public class PropertyNameImpl
        extends DefaultHandler
        implements Cloneable,
        Unmarshallable,
        LexicalHandler,
        PropertyName
{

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
    private boolean thisNodeHandled = false;
    private boolean hasDTD;
    private boolean validate;
    /**
     * Holds every prefix mapping reported while parsing, keyed by prefix, with "" for the default
     * namespace. If a prefix is declared twice, only the last URI is kept.
     */
    private Map namespaceMappings;
    /**
     * These are static, so a resolver or handler set here applies to every later unmarshal of this
     * class, on any thread.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;
    /**
     * This is also static. Once it is set, every newInstance call, including the one inside
     * unmarshal, returns a clone of this object.
     */
    private static PropertyNameImpl prototype = null;

    /**
     * Sets the prototype that newInstance clones.
     *
     * @param prototype The new Prototype value
     */
    public static void setPrototype(PropertyNameImpl prototype)
    {
        PropertyNameImpl.prototype = prototype;
    }

    /**
     * Creates a new instance, cloning the prototype if one is set.
     *
     * @return the new instance, or null if cloning fails
     */
    public static PropertyNameImpl newInstance()
    {
        try
        {
            // A clone starts with the prototype's field values. Object.clone is shallow, so each
            // clone gets its own copy of the prototype's namespace map.
            if (prototype != null)
            {
                PropertyNameImpl copy = (PropertyNameImpl) prototype.clone();
                copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
                copy.thisNodeHandled = false;
                return copy;
            }
            return new PropertyNameImpl();
        }
        catch (CloneNotSupportedException e)
        {

            return null;
        }
    }

    /**
     * Constructor PropertyNameImpl
     *
     */
    public PropertyNameImpl()
    {
        super();
        this.valueSet = false;
        // Starting from "" lets marshal write the doctype without a check. With none set, only an
        // empty line is written.
        this.docTypeString = "";
        this.hasDTD = false;
        this.validate = false;
        this.namespaceMappings = new HashMap();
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
        // startDTD never throws, so this catch is there only because its signature declares
        // SAXException.
        try
        {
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
        this.marshal(new OutputStreamWriter(new FileOutputStream(file),
                this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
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
        // The wrapper is closed by marshal(Writer), which also closes the caller's stream.
        this.marshal(new OutputStreamWriter(stream));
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

        // The declaration only names an encoding. The characters are encoded by the Writer's own
        // charset, so the two match only when the caller supplies a matching writer.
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
        // The writer is always closed here, so nothing more can be written to it after this call.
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
        writer.write("<property-name");

        Iterator prefixes = this.namespaceMappings.keySet().iterator();

        // HashMap order is unspecified, so the order of xmlns attributes can change between runs.
        // Each declaration ends with a newline and eight spaces, so the closing bracket lands on
        // an indented line.
        while (prefixes.hasNext())
        {
            String prefix = (String) prefixes.next();
            String namespaceUri = (String) this.namespaceMappings.get(prefix);
            writer.write(" xmlns");

            // An empty prefix is the default namespace and is written as a bare xmlns="...".
            if (!prefix.trim().equals(""))
            {
                writer.write(":");
                writer.write(prefix);
            }

            writer.write("=\"");
            writer.write(namespaceUri);
            writer.write("\"\n        ");
        }

        // A null value gives a self-closing tag. An empty string gives an open/close pair,
        // "<property-name></property-name>", and every element read by unmarshal has at least an
        // empty string.
        if (this.getValue() != null)
        {
            writer.write(">");
            writer.write(this.escapeTextValue(this.getValue()));
            writer.write("</property-name>\n");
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
        // Each match is replaced by a longer entity and the scan moves on past the replaced
        // position. Only the first inserted character can be &, and the scan moves past it, so
        // nothing is escaped twice.
        // Example: "a<b>" becomes "a&lt;b&gt;".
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
        PropertyNameImpl.entityResolver = entityResolver;
    }

    /**
     * Sets the error handler for the SAX parser. To unmarshal derived classes
     * the user can set a default error handler.
     *
     * @param errorHandler The new ErrorHander
     */
    public static void setErrorHandler(ErrorHandler errorHandler)
    {
        PropertyNameImpl.errorHandler = errorHandler;
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param file File to read the XML representation from
     *
     * @return resulting instance of PropertyName
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(File file)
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
     * @return resulting instance of PropertyName
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(File file, boolean validate)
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
     * @return resulting instance of PropertyName
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(InputStream stream)
            throws IOException
    {
        return unmarshal(new InputStreamReader(stream));
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param stream InputStream to read the XML Representation from
     * @param validate Turns on validation of the XML document
     *
     * @return resulting instance of PropertyName
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(
            InputStream stream,
            boolean validate)
            throws IOException
    {
        return unmarshal(new InputStreamReader(stream), validate);
    }

    /**
     * Unmarshalles the XML Representation of the class into a new class
     * instance. If the unmarshalling runs into problems due to a non-conform
     * XML Representation an Exception is thrown.
     *
     * @param reader Reader to read the XML Representation from.
     *
     * @return resulting PropertyName object.
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(Reader reader)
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
     * @return resulting PropertyName object.
     *
     * @exception IOException
     */
    public static PropertyName unmarshal(Reader reader, boolean validate)
            throws IOException
    {
        PropertyNameImpl unode = newInstance();
        unode.setValidating(validate);

        // Set itself as the current node
        unode.setCurrentUNode(unode);
        // A null parent marks this as the top-level node, so endElement has no one to hand control
        // back to.
        unode.setParentUNode(null);

        XMLReader xmlreader = null;

        // Load the corresponding XML parser.
        String parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try
        {
            // The class named by org.xml.sax.driver, or the Xerces parser when that is unset, must
            // be on the classpath. If it is not, the SAXException is turned into an IOException.
            xmlreader = XMLReaderFactory.createXMLReader(parserName);

            if (entityResolver != null)
            {
                xmlreader.setEntityResolver(entityResolver);
            }

            // Errors are routed through this node first, so the validate/DTD check in error and
            // fatalError runs before the static errorHandler is asked.
            xmlreader.setErrorHandler(unode);
            // Registering as lexical handler is what makes the parser call startDTD when it meets
            // a DOCTYPE. That call sets hasDTD, which error and fatalError check, and it keeps the
            // doctype so a later marshal writes it back.
            xmlreader.setProperty("http://xml.org/sax/properties/lexical-handler", unode);

            xmlreader.setContentHandler(unode);
        }
        catch (SAXException e)
        {
            // Only the message is carried over. The SAXException is not attached as the cause.
            throw new IOException("Could not load XML parser: "
                    + e.getMessage());
        }

        InputSource input = new InputSource(reader);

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
            // Namespace processing must stay on. startElement matches on localName, which a parser
            // may leave empty when it is off, and startPrefixMapping is only reported while it is
            // on.
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            // With this off, xmlns declarations are not passed in as attributes. They arrive only
            // through startPrefixMapping.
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
        // This runs before startElement of the declaring element, nested ones included, so
        // mappings from the whole document collect in one map.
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
            // A nested unmarshaller is active, so the event goes to it unchanged and nothing here
            // is updated.
            currentNode.startElement(namespaceURI, localName, qName, atts);

            return;
        }

        // If we get here we're handling the actual element
        if (localName.equals("property-name") && !this.thisNodeHandled)
        {
            int attrMax = atts.getLength();

            for (int i = 0; i < attrMax; i++)
            {
                String attrName = atts.getLocalName(i);
                String attrValue = atts.getValue(i);
            }

            // Only the first property-name start tag is taken as this element. Any later start tag
            // falls through and is ignored.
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

        // An element with no text is recorded as present but empty, so marshal writes an
        // open/close pair rather than a self-closing tag.
        if (this.value == null)
        {
            this.value = "";
        }

        // If we get here we're back at the creating node, so hand control back to the parent
        parentNode = this.getCurrentUNode().getParentUNode();

        // This is null for a top-level element, since unmarshal sets it so. Otherwise the parent
        // becomes its own current node and receives the following events.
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

        // SAX may split one run of text across several calls, so the chunks are appended: "ab"
        // then "cd" gives "abcd". Whitespace inside the element is kept as it is.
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
        // Without a static errorHandler, warnings are dropped.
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
        // This is checked before delegating. When validation is on and the document has no
        // DOCTYPE, every error becomes this exception and the errorHandler never sees it. Without
        // a handler, other errors end a validating parse and are ignored otherwise.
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
        // This is the same check as in error. With no errorHandler set, a fatal error is neither
        // rethrown nor reported by this method.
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
        // A null or empty root name clears the doctype but leaves hasDTD as it was. For root "r":
        // public "P" and system "S" give <!DOCTYPE r PUBLIC "P" "S">, system only gives <!DOCTYPE
        // r SYSTEM "S">, and public only gives <!DOCTYPE r PUBLIC "P">.
        if ((rootElementName != null) && !rootElementName.equals(""))
        {
            // The parser reaches this during unmarshal as well as setDocType, so a parsed document
            // keeps its own DOCTYPE for marshal.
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
                // After PUBLIC the system id follows with no keyword of its own, as DOCTYPE syntax
                // requires.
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

} // PropertyNameImpl
