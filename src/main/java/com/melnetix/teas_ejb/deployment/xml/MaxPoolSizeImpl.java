/*
 * Holds the text content of one max-pool-size XML element, reads it from XML with SAX, and writes
 * it back as XML. The static unmarshal methods get an instance from newInstance, register it as
 * the parser's content, error and lexical handler, and parse. During the parse, startPrefixMapping
 * collects namespace declarations, startDTD turns the DOCTYPE into a string, and characters builds
 * up the value. The current and parent node fields route SAX events: while the current node is
 * this object it handles them, otherwise it forwards them, and endElement hands control back to
 * the parent. marshal writes the XML declaration, the stored DOCTYPE and then the element with its
 * namespaces and escaped text. The resolver, error handler and prototype are static, so every
 * instance shares them.
 */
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

public class MaxPoolSizeImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, MaxPoolSize
{
    /**
     * Element text; null until set or parsed, and a parsed element with no text leaves it as the
     * empty string because endElement replaces null.
     */
    private String value;

    private boolean zeus_ValueSet;

    /**
     * DOCTYPE declaration that marshal writes verbatim; empty unless startDTD or setDocType
     * received a non-empty name.
     */
    private String docTypeString;

    /**
     * Null means UTF-8, both for the writer marshal creates and for the encoding named in the XML
     * declaration.
     */
    private String outputEncoding;

    /**
     * Node that receives SAX events; unmarshal points it at this object, and any other value makes
     * the handlers below forward each event to it.
     */
    private Unmarshallable zeus_currentUNode;

    /**
     * Node to which endElement returns control; null for a top-level element, in which case
     * control stays here.
     */
    private Unmarshallable zeus_parentUNode;

    /**
     * Makes startElement claim only the first max-pool-size start tag; newInstance resets it so a
     * copy of an already parsed prototype can parse again.
     */
    private boolean zeus_thisNodeHandled = false;

    /**
     * Set by startDTD when a DOCTYPE name is seen; error and fatalError use it to single out a
     * validating parse with no DTD.
     */
    private boolean hasDTD;

    /**
     * Besides driving the parser's validation feature, this changes error handling: with no error
     * handler set, error rethrows only when it is true.
     */
    private boolean validate;

    /**
     * Prefix to namespace URI, filled during parsing and written back as xmlns attributes; a later
     * declaration of the same prefix replaces the earlier one.
     */
    private Map namespaceMappings;

    /**
     * Static, so one call applies to every later unmarshal in the JVM; null leaves the parser's
     * own resolver in place.
     */
    private static EntityResolver entityResolver;

    private static ErrorHandler errorHandler;

    /**
     * When non-null, newInstance clones it instead of calling the constructor, so its value,
     * DOCTYPE and namespaces are copied into each new instance.
     */
    private static MaxPoolSizeImpl prototype = null;

    public static void setPrototype(MaxPoolSizeImpl prototype)
    {
        MaxPoolSizeImpl.prototype = prototype;
    }

    public static MaxPoolSizeImpl newInstance()
    {
        try
        {
            if (prototype == null)
                return new MaxPoolSizeImpl();
            MaxPoolSizeImpl copy = (MaxPoolSizeImpl) prototype.clone();
            // Object.clone copies fields shallowly, so without a new map every copy would add its
            // namespace declarations to the prototype's map.
            copy.namespaceMappings = new HashMap(copy.namespaceMappings);
            copy.zeus_thisNodeHandled = false;
            return copy;
        }
        catch (CloneNotSupportedException ignored)
        {
            return null;
        }
    }

    public MaxPoolSizeImpl()
    {
        zeus_ValueSet = false;
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new HashMap();
    }

    public String getValue()
    {
        return value;
    }

    public void setValue(String newValue)
    {
        value = newValue;
        zeus_ValueSet = true;
    }

    public void setDocType(String name, String publicId, String systemId)
    {
        // startDTD's body throws nothing, so the empty catch only satisfies its checked signature;
        // a null or empty name clears the DOCTYPE.
        try
        {
            startDTD(name, publicId, systemId);
        }
        catch (SAXException ignored)
        {
        }
    }

    public void setOutputEncoding(String encoding)
    {
        this.outputEncoding = encoding;
    }

    public void marshal(File file) throws IOException
    {
        // The same encoding drives the bytes and the declaration marshal(Writer) writes; closing
        // again in finally has no effect after marshal(Writer) closes it, but covers a failure
        // before that point.
        Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), outputEncoding != null ? outputEncoding : "UTF-8");
        try
        {
            marshal(fileWriter);
        }
        finally
        {
            fileWriter.close();
        }
    }

    public void marshal(OutputStream os) throws IOException
    {
        // marshal(Writer) closes this writer, and closing an OutputStreamWriter closes the wrapped
        // stream, so the caller's stream is closed on return.
        marshal(new OutputStreamWriter(os, outputEncoding != null ? outputEncoding : "UTF-8"));
    }

    public void marshal(Writer writer) throws IOException
    {
        // The declaration takes its encoding from the field alone, not from the writer's charset;
        // a null field writes UTF-8.
        writer.write("<?xml version=\"1.0\" ");
        if (outputEncoding != null)
        {
            writer.write("encoding=\"");
            writer.write(outputEncoding);
            writer.write("\"?>\n\n");
        }
        else
            writer.write("encoding=\"UTF-8\"?>\n\n");
        // An empty DOCTYPE still leaves a blank line before the element.
        writer.write(docTypeString);
        writer.write("\n");
        writeXMLRepresentation(writer, "");
        writer.flush();
        // The writer is closed here, so nothing more can be written to it, and a stream-backed
        // writer closes its stream too.
        writer.close();
    }

    protected void writeXMLRepresentation(Writer writer, String tabs)
        throws IOException
    {
        // tabs is the indentation prefix; marshal passes the empty string.
        writer.write(tabs);
        writer.write("<max-pool-size");
        for (String prefix : (Set<String>) namespaceMappings.keySet())
        {
            String uri = (String) namespaceMappings.get(prefix);
            writer.write(" xmlns");
            // A blank prefix writes a default namespace: "" mapped to urn:a writes xmlns="urn:a",
            // while p mapped to urn:b writes xmlns:p="urn:b". Each is followed by a newline and
            // eight spaces, which count as whitespace between attributes.
            if (!prefix.trim().equals(""))
            {
                writer.write(":");
                writer.write(prefix);
            }
            writer.write("=\"");
            writer.write(uri);
            writer.write("\"\n        ");
        }

        // Null writes <max-pool-size/> and the empty string writes an open and a close tag with no
        // text; parsing either back gives the empty string, since endElement replaces null.
        if (getValue() != null)
        {
            writer.write(">");
            // Quotes are left as they are, since they are legal in element content.
            writer.write(escapeTextValue(getValue()));
            writer.write("</max-pool-size>\n");
        }
        else
        {
            writer.write("/>\n");
        }
    }

    private String escapeAttributeValue(String text)
    {
        String retval = text;
        for (int i = 0; i < retval.length(); i++)
            if (retval.charAt(i) == '&')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&amp;").append(retval.substring(i + 1)).toString();
            else
            if (retval.charAt(i) == '<')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&lt;").append(retval.substring(i + 1)).toString();
            else
            if (retval.charAt(i) == '"')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&quot;").append(retval.substring(i + 1)).toString();

        return retval;
    }

    private String escapeTextValue(String text)
    {
        String retval = text;
        // Each replacement lengthens the string, but only the entity's leading & sits at the
        // scanned index and the loop moves past it. For example, a<b becomes a&lt;b.
        for (int i = 0; i < retval.length(); i++)
        {
            char currentChar = retval.charAt(i);
            if (currentChar == '&')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&amp;").append(retval.substring(i + 1)).toString();
            else
            if (currentChar == '<')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&lt;").append(retval.substring(i + 1)).toString();
            else
            if (currentChar == '>')
                retval = (new StringBuffer()).append(retval.substring(0, i)).append("&gt;").append(retval.substring(i + 1)).toString();
        }

        return retval;
    }

    public static void setEntityResolver(EntityResolver handler)
    {
        // Static; applies to every parse started afterwards in the same JVM, by any instance.
        entityResolver = handler;
    }

    public static void setErrorHandler(ErrorHandler handler)
    {
        errorHandler = handler;
    }

    public static MaxPoolSize unmarshal(File input) throws IOException
    {
        // FileReader decodes with the platform default charset, not the encoding named in the XML
        // declaration, because the parser receives characters rather than bytes.
        Reader fileReader = new FileReader(input);
        try
        {
            return unmarshal(fileReader);
        }
        finally
        {
            fileReader.close();
        }
    }

    public static MaxPoolSize unmarshal(File input, boolean validate) throws IOException
    {
        Reader fileReader = new FileReader(input);
        try
        {
            return unmarshal(fileReader, validate);
        }
        finally
        {
            fileReader.close();
        }
    }

    public static MaxPoolSize unmarshal(InputStream input)
        throws IOException
    {
        // The stream is decoded with the platform default charset and is not closed here.
        return unmarshal(((Reader) (new InputStreamReader(input))));
    }

    public static MaxPoolSize unmarshal(InputStream input, boolean validate) throws IOException
    {
        return unmarshal(((Reader) (new InputStreamReader(input))), validate);
    }

    public static MaxPoolSize unmarshal(Reader input) throws IOException
    {
        // Defaults to a non-validating parse.
        return unmarshal(input, false);
    }

    public static MaxPoolSize unmarshal(Reader input, boolean validate) throws IOException
    {
        MaxPoolSizeImpl result = MaxPoolSizeImpl.newInstance();
        result.setValidating(validate);
        // Making this object its own current node lets the handlers act instead of forwarding; the
        // null parent means the closing tag finds nowhere to return control.
        result.setCurrentUNode(result);
        result.setParentUNode(null);
        XMLReader xmlreader = null;
        // The SAX driver class comes from the org.xml.sax.driver system property, falling back to
        // the Xerces parser class, which must then be on the classpath.
        String parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
        try
        {
            xmlreader = XMLReaderFactory.createXMLReader(parserName);
            if (entityResolver != null)
                xmlreader.setEntityResolver(entityResolver);
            // This object is the error handler, so parse errors pass through error and fatalError
            // below before reaching any static handler.
            xmlreader.setErrorHandler(result);
            xmlreader.setProperty("http://xml.org/sax/properties/lexical-handler", result);
            xmlreader.setContentHandler(result);
        }
        catch (SAXException e)
        {
            // Failure to create the parser or register the handlers becomes an IOException that
            // keeps only the message.
            throw new IOException((new StringBuffer()).append("Could not load XML parser: ").append(e.getMessage()).toString());
        }
        // Refuse external entities and external DTD loading where the parser supports it
        try
        {
            // Each feature has its own try, so a parser that rejects one still receives the
            // others.
            xmlreader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        }
        catch (SAXException ignored)
        {
        }
        try
        {
            xmlreader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        catch (SAXException ignored)
        {
        }
        try
        {
            xmlreader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        }
        catch (SAXException ignored)
        {
        }
        try
        {
            xmlreader.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        }
        catch (SAXException ignored)
        {
        }
        InputSource saxInput = new InputSource(input);
        try
        {
            // Unlike the features above, these share one try: a parser that rejects any of them
            // fails the whole unmarshal. Namespace processing must be on because startElement
            // matches on the local name.
            xmlreader.setFeature("http://xml.org/sax/features/validation", new Boolean(validate));
            xmlreader.setFeature("http://xml.org/sax/features/namespaces", true);
            xmlreader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            xmlreader.parse(saxInput);
        }
        catch (SAXException e)
        {
            // Exceptions thrown from the handlers, such as the missing-DTD message from error,
            // also end up here as IOException text.
            throw new IOException((new StringBuffer()).append("Error parsing XML document: ").append(e.getMessage()).toString());
        }
        return result;
    }

    public Unmarshallable getParentUNode()
    {
        return zeus_parentUNode;
    }

    public void setParentUNode(Unmarshallable newParentUNode)
    {
        zeus_parentUNode = newParentUNode;
    }

    public Unmarshallable getCurrentUNode()
    {
        return zeus_currentUNode;
    }

    public void setCurrentUNode(Unmarshallable newCurrentUNode)
    {
        zeus_currentUNode = newCurrentUNode;
    }

    public void setValidating(boolean validate)
    {
        this.validate = validate;
    }

    public void startDocument()
        throws SAXException
    {
    }

    public void setDocumentLocator(Locator locator)
    {
    }

    /**
     * Recorded whether or not this node is current, so declarations on nested elements land in
     * this map too.
     */
    public void startPrefixMapping(String prefix, String uri)
        throws SAXException
    {
        namespaceMappings.put(prefix, uri);
    }

    public void startElement(String namespaceURI, String localName, String rawName, Attributes atts)
        throws SAXException
    {
        // Forwarding comes first so nested elements reach whichever node owns them.
        Unmarshallable nextUNode = getCurrentUNode();
        if (nextUNode != this)
        {
            nextUNode.startElement(namespaceURI, localName, rawName, atts);
            return;
        }
        // Matches the local name in any namespace; other elements, and a second max-pool-size, are
        // ignored here.
        if (localName.equals("max-pool-size") && !zeus_thisNodeHandled)
        {
            int numAtts = atts.getLength();
            for (int i = 0; i < numAtts; i++)
            {
                String attName = atts.getLocalName(i);
                String attValue = atts.getValue(i);
            }

            zeus_thisNodeHandled = true;
        }
        else
        {
            return;
        }
    }

    public void endElement(String namespaceURI, String localName, String rawName)
        throws SAXException
    {
        Unmarshallable nextUNode = getCurrentUNode();
        if (nextUNode != this)
        {
            nextUNode.endElement(namespaceURI, localName, rawName);
            return;
        }
        // An element with no text becomes the empty string, so a parsed element never reads back
        // as null.
        if (value == null)
            value = "";
        // Returns SAX events to the parent by making the parent its own current node; with a null
        // parent, as unmarshal sets up, this object stays current.
        nextUNode = getCurrentUNode().getParentUNode();
        if (nextUNode != null)
            nextUNode.setCurrentUNode(nextUNode);
    }

    public void characters(char ch[], int start, int length)
        throws SAXException
    {
        Unmarshallable nextUNode = getCurrentUNode();
        if (nextUNode != this)
        {
            nextUNode.characters(ch, start, length);
            return;
        }
        // SAX may deliver one text run in several calls, so chunks are appended: "1" then "0"
        // gives "10". Whitespace is kept, so an indented value keeps its surrounding newlines and
        // spaces.
        String theValue = new String(ch, start, length);
        if (value == null)
            value = theValue;
        else
            value = (new StringBuffer()).append(value).append(theValue).toString();
    }

    /**
     * Comments are dropped, so marshal never writes them back.
     */
    public void comment(char ch[], int start, int length)
        throws SAXException
    {
    }

    public void warning(SAXParseException exception)
        throws SAXException
    {
        if (errorHandler != null)
            errorHandler.warning(exception);
    }

    public void error(SAXParseException exception)
        throws SAXException
    {
        // While validating without a DOCTYPE, every recoverable error is replaced by this message,
        // whatever its cause.
        if (validate && !hasDTD)
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        // With no handler set, recoverable errors are thrown only when validating; a
        // non-validating parse ignores them.
        if (errorHandler != null)
            errorHandler.error(exception);
        else if (validate)
            throw exception;
    }

    public void fatalError(SAXParseException exception)
        throws SAXException
    {
        // Same DTD check as error; with no handler set, this method returns without throwing.
        if (validate && !hasDTD)
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        if (errorHandler != null)
            errorHandler.fatalError(exception);
    }

    /**
     * Called by the parser for a DOCTYPE and by setDocType. With name root: public P and system S
     * give <!DOCTYPE root PUBLIC "P" "S">, system S alone gives <!DOCTYPE root SYSTEM "S">, and
     * public P alone gives <!DOCTYPE root PUBLIC "P">. A null or empty name clears the string and
     * leaves hasDTD unchanged.
     */
    public void startDTD(String name, String publicId, String systemId)
        throws SAXException
    {
        if (name != null && !name.equals(""))
        {
            hasDTD = true;
            StringBuffer buf = new StringBuffer();
            boolean isPublic = false;
            buf.append("<!DOCTYPE ").append(name);
            if (publicId != null && !publicId.equals(""))
            {
                buf.append(" PUBLIC \"").append(publicId).append("\"");
                isPublic = true;
            }
            if (systemId != null && !systemId.equals(""))
            {
                if (!isPublic)
                    buf.append(" SYSTEM");
                buf.append(" \"").append(systemId).append("\"");
            }
            buf.append(">");
            docTypeString = buf.toString();
        }
        else
        {
            docTypeString = "";
        }
    }

    public void endDTD()
        throws SAXException
    {
    }

    public void startEntity(String name)
        throws SAXException
    {
    }

    public void endEntity(String name)
        throws SAXException
    {
    }

    /**
     * CDATA content still arrives through characters, so it is kept, but marshal writes it back
     * escaped rather than as a CDATA section.
     */
    public void startCDATA()
        throws SAXException
    {
    }

    public void endCDATA()
        throws SAXException
    {
    }
}
