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
 * <p> Implementation of the "security-domain" element, which also acts as its own SAX handler while unmarshalling.
 * </p>
 */
public class SecurityDomainImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler,
        SecurityDomain {
    private String value;

    private boolean valueSet;

    private String docTypeString;

    private String outputEncoding;

    private Unmarshallable currentUNode;

    private Unmarshallable parentUNode;

    private boolean thisNodeHandled = false;

    private boolean hasDTD;

    private boolean validate;

    private Map namespaceMappings;

    private static EntityResolver entityResolver;

    private static ErrorHandler errorHandler;

    /**
     * When set, newInstance clones this object. Each clone gets its own copy of the namespace
     * map.
     */
    private static SecurityDomainImpl prototype = null;

    public static void setPrototype(SecurityDomainImpl prototype) {
        SecurityDomainImpl.prototype = prototype;
    }

    public static SecurityDomainImpl newInstance() {
        try {
            if (prototype != null) {
                SecurityDomainImpl copy = (SecurityDomainImpl) prototype.clone();
                copy.namespaceMappings = new HashMap<Object, Object>(prototype.namespaceMappings);
                copy.thisNodeHandled = false;
                return copy;
            }
            return new SecurityDomainImpl();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so this branch is not expected; callers would get
            // null.
            return null;
        }
    }

    /**
     * Constructor
     */
    public SecurityDomainImpl() {
        valueSet = false;
        // An empty DOCTYPE string makes marshal write only a blank line in its place.
        docTypeString = "";
        hasDTD = false;
        validate = false;
        namespaceMappings = new HashMap<Object, Object>();
    }

    /**
     * <p> Text content of the element.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        this.value = newValue;
        // valueSet records an explicit call, even one that passes null.
        this.valueSet = true;
    }

    /**
     * Set the parameters for the DOCTYPE written when marshalling
     *
     * @param rootName is the name of the root element
     * @param publicId DTDs public ID
     * @param systemId DTDs system ID
     */
    public void setDocType(String rootName, String publicId, String systemId) {
        try {
            // This reuses the SAX DTD callback to build the DOCTYPE string, which also sets
            // hasDTD.
            startDTD(rootName, publicId, systemId);
        } catch (SAXException e) {

        }
    }

    /**
     * In case a document encoding other that the default should be used, the encoding string may be set here.
     *
     * @param encoding is an IANA registered MIME charset name
     */
    public void setOutputEncoding(String encoding) {
        this.outputEncoding = encoding;
    }

    /**
     * <p> Output document to a File.
     *
     * <p><I>This method acts as a completely independent 'document root'.</I></p>
     *
     * @param f       is the File for the output
     * @exception IOException is thrown when I/O problems occur
     */
    public void marshal(File f) throws IOException {
        FileOutputStream fos = new FileOutputStream(f);
        try {
            marshal(fos);
        } finally {
            fos.close();
        }
    }

    /**
     * <p> Output document to a OutputStream, using the output encoding if set, else UTF-8.
     *
     * <p><I>This method acts as a completely independent 'document root'.</I></p>
     *
     * @param s       is the OutputStream for the output
     * @exception IOException is thrown when I/O problems occur
     */
    public void marshal(OutputStream s) throws IOException {
        marshal(new OutputStreamWriter(s, (outputEncoding != null) ? outputEncoding : "UTF-8"));
    }

    /**
     * <p> Output document to a given character stream <p>
     *
     * <p><I>This method acts as a completely independent 'document root'.</I></p>
     *
     * @param w       is the writer used for the output
     * @exception IOException is thrown when an I/O problems occur
     */
    public void marshal(Writer w) throws IOException {
        // write XML header information
        w.write("<?xml version=\"1.0\" ");

        // Only the declaration changes; the written bytes follow the Writer's own charset.
        if (outputEncoding != null) {
            w.write("encoding=\"");
            w.write(outputEncoding);
            w.write("\"?>\n\n");
        } else {
            w.write("encoding=\"UTF-8\"?>\n\n");
        }

        // write optional doctype information
        w.write(docTypeString);
        w.write("\n");

        // write the actual document
        writeXMLRepresentation(w, "");

        w.flush();
        // The writer is closed, so the caller's stream or file cannot be written to after
        // marshalling.
        w.close();
    }

    protected void writeXMLRepresentation(Writer writer, String prefix) throws IOException {
        writer.write(prefix);
        writer.write("<");
        writer.write("security-domain");

        // write namespace mappings
        Iterator prefixIt = namespaceMappings.keySet().iterator();
        while (prefixIt.hasNext()) {
            String xmlnsPrefix = (String) prefixIt.next();
            String xmlnsUri = (String) namespaceMappings.get(xmlnsPrefix);

            writer.write(" xmlns");

            if (!xmlnsPrefix.trim().equals("")) {
                writer.write(":");
                writer.write(xmlnsPrefix);
            }

            writer.write("=\"");
            writer.write(xmlnsUri);
            writer.write("\"\n        ");
        }

        // write text content, or close the element empty
        boolean hasChildNodes = false;
        // A non-null value, even an empty one, gives "<security-domain></security-domain>"; only
        // null gives the self-closing form.
        hasChildNodes = (getValue() != null) || hasChildNodes;

        if (hasChildNodes) {
            writer.write(">");

            // write CharData
            if (getValue() != null) {
                // write to-be-escaped text
                writer.write(escapeTextValue(getValue()));
            }

            writer.write("</");
            writer.write("security-domain");
            writer.write(">\n");
        } else {
            writer.write("/>\n");
        }
    }

    private String escapeAttributeValue(String text) {
        String result = text;

        // The inserted "&quot;", "&amp;" or "&lt;" holds no special character after its "&", so
        // the growing string is scanned only once. For example, a"b becomes a&quot;b.
        for (int k = 0; k < result.length(); k++) {
            if (result.charAt(k) == '"') {
                result = result.substring(0, k) + "&quot;" + result.substring(k + 1);
            } else if (result.charAt(k) == '&') {
                result = result.substring(0, k) + "&amp;" + result.substring(k + 1);
            } else if (result.charAt(k) == '<') {
                result = result.substring(0, k) + "&lt;" + result.substring(k + 1);
            }

        }

        return result;
    }

    private String escapeTextValue(String text) {
        String result = text;

        // The inserted "&lt;" and "&gt;" hold no '<' or '>', so the scan resumes past them without
        // escaping again. For example, "a<b" becomes "a&lt;b".
        for (int k = 0; k < result.length(); k++) {
            char currentChar = result.charAt(k);

            if (currentChar == '<') {
                result = result.substring(0, k) + "&lt;" + result.substring(k + 1);
            } else if (currentChar == '>') {
                result = result.substring(0, k) + "&gt;" + result.substring(k + 1);
            } else if (currentChar == '&') {
                result = result.substring(0, k) + "&amp;" + result.substring(k + 1);
            }

        }

        return result;
    }

    /**
     * Set an XML entity resolver used while unmarshalling
     *
     * @param er is the EntityResolver to use for any external entity present in the input XML
     */
    static public void setEntityResolver(EntityResolver er) {
        // This setting is static and is shared by every unmarshal call on every thread.
        entityResolver = er;
    }

    /**
     * Set a SAX error handler for error handling during unmarshalling
     *
     * @param eh is the ErrorHandler used to signal any parse exceptions
     */
    static public void setErrorHandler(ErrorHandler eh) {
        errorHandler = eh;
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from a File Uses non-validating parsing
     *
     * @param fileName is the File to unmarshal
     */
    public static SecurityDomain unmarshal(File fileName) throws IOException {
        // FileReader uses the platform default charset, not the encoding named in the document.
        return unmarshal(new FileReader(fileName));
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from a File
     *
     * @param fileName is the File to unmarshal
     * @param validate enables/disables validation
     */
    public static SecurityDomain unmarshal(File fileName, boolean validate) throws IOException {
        return unmarshal(new FileReader(fileName), validate);
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from an InputStream Uses non-validating
     * parsing
     *
     * @param is is the InputStream to unmarshal
     */
    public static SecurityDomain unmarshal(InputStream is) throws IOException {
        return unmarshal(new InputStreamReader(is));
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from an InputStream
     *
     * @param is       is the InputStream to unmarshal
     * @param validate enables/disables validation
     */
    public static SecurityDomain unmarshal(InputStream is, boolean validate) throws IOException {
        return unmarshal(new InputStreamReader(is), validate);
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from a Reader Uses non-validating parsing
     *
     * @param r is the Reader to unmarshal
     */
    public static SecurityDomain unmarshal(Reader r) throws IOException {
        return unmarshal(r, false);
    }

    /**
     * Unmarshal a com.melnetix.teas_ejb.deployment.xml.SecurityDomain instance from a Reader
     *
     * @param r        is the Reader to unmarshal
     * @param validate enables/disables validation
     */
    public static SecurityDomain unmarshal(Reader r, boolean validate) throws IOException {
        SecurityDomainImpl ret = newInstance();
        ret.setValidating(validate);

        // Set the unmarshallable context and callback
        ret.setCurrentUNode(ret);
        ret.setParentUNode(null);

        XMLReader parser = null;
        // The org.xml.sax.driver system property picks the parser class; if that class cannot be
        // loaded, an IOException is thrown.
        String parserName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");

        try {
            parser = XMLReaderFactory.createXMLReader(parserName);

            if (entityResolver != null) {
                parser.setEntityResolver(entityResolver);
            }

            // Parse errors go to this instance first, and it decides whether to forward them to
            // the static errorHandler.
            parser.setErrorHandler(ret);
            // Registering this instance as lexical handler makes the parser call startDTD, which
            // sets hasDTD and copies the input DOCTYPE so a later marshal writes it back.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", ret);
            parser.setContentHandler(ret);
        } catch (SAXException e) {
            throw new IOException("Could not load XML parser: " + e.getMessage());
        }

        InputSource in = new InputSource(r);

        try {
            // set parser features
            parser.setFeature("http://xml.org/sax/features/validation", Boolean.valueOf(validate));
            // With namespaces on, startPrefixMapping is called and elem holds the local name; with
            // namespace-prefixes off, xmlns declarations are not reported as attributes.
            parser.setFeature("http://xml.org/sax/features/namespaces", true);
            parser.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // do not resolve external general or parameter entities
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (!validate) {
                try {
                    parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (SAXException ignored) {
                }
            }

            // start unmarshalling the document
            parser.parse(in);
        } catch (SAXException e) {
            throw new IOException("Error parsing XML document: " + e.getMessage());
        }

        return ret;
    }

    public Unmarshallable getParentUNode() {
        return parentUNode;
    }

    public void setParentUNode(Unmarshallable parentUNode) {
        this.parentUNode = parentUNode;
    }

    public Unmarshallable getCurrentUNode() {
        return currentUNode;
    }

    public void setCurrentUNode(Unmarshallable currentUNode) {
        this.currentUNode = currentUNode;
    }

    ////////////////////////////////////////////////////////////
    // SAX methods go on from this point
    ////////////////////////////////////////////////////////////

    /**
     * Whether to validate unmarshalled document
     */
    public void setValidating(boolean validate) {
        this.validate = validate;
    }

    //---------------------------------------------------------
    // ContentHandler
    //---------------------------------------------------------

    public void startDocument() throws SAXException {
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        // A prefix declared twice keeps the last URI.
        namespaceMappings.put(prefix, uri);
    }

    public void startElement(String ns, String elem, String qname, Attributes attr) throws SAXException {
        int attrLength = 0;
        Unmarshallable currentUNode = getCurrentUNode();

        // While a child node is current, every SAX callback is forwarded to it, and this instance
        // only handles events for its own element.
        if (currentUNode != this) {
            // proxy this callback to the currentUNode
            currentUNode.startElement(ns, elem, qname, attr);
            return;
        }

        // start of "security-domain" element
        if (elem.equals("security-domain")) {
            // Once handled, later "security-domain" starts are ignored.
            if (thisNodeHandled != true) {
                // attributes are available right from the start
                attrLength = attr.getLength();

                for (int i = 0; i < attrLength; i++) {
                    String attrName = attr.getLocalName(i);
                    String attrValue = attr.getValue(i);
                }

                // do not call this again for this class and node type
                thisNodeHandled = true;
            }

            return;
        }
    }

    public void endElement(String ns, String elem, String qname) throws SAXException {
        Unmarshallable currentUNode = getCurrentUNode();

        if (currentUNode != this) {
            // proxy this callback to the currentUNode
            currentUNode.endElement(ns, elem, qname);
            return;
        }

        // End of this element, an element without text gets an empty value
        if (value == null) {
            // A parsed element with no text gets an empty value, so getValue is non-null after
            // unmarshalling and marshal writes an open and close pair.
            value = "";
        }

        // restore the parent
        Unmarshallable parent = getCurrentUNode().getParentUNode();

        if (parent != null) {
            parent.setCurrentUNode(parent);
        }
    }

    public void characters(char[] ch, int start, int length) throws SAXException {
        Unmarshallable currentUNode = getCurrentUNode();

        if (currentUNode != this) {
            // proxy this callback to the currentUNode
            currentUNode.characters(ch, start, length);
            return;
        }

        String chars = new String(ch, start, length);

        // text may arrive in several chunks, so append
        if (value == null) {
            value = chars;
        } else {
            value = new StringBuffer(value).append(chars).toString();
        }
    }

    public void comment(char[] ch, int start, int length) throws SAXException {
        // Comments are currently ignored
    }

    //---------------------------------------------------------
    // ErrorHandler
    //---------------------------------------------------------

    public void warning(SAXParseException e) throws SAXException {
        if (errorHandler != null) {
            errorHandler.warning(e);
        }
    }

    public void error(SAXParseException e) throws SAXException {
        // If validate option is turned on _and_ no DTD was declared through
        // a DOCTYPE statement, throw out an error
        if (validate && !hasDTD) {
            throw new SAXException(
                    "Validation is turned on, but no DTD has been specified in the input XML document. " +
                            "Please supply a DTD through a DOCTYPE reference.");
        } else {
            if (errorHandler != null) {
                errorHandler.error(e);
            } else if (validate) {
                throw e;
            }
        }
    }

    public void fatalError(SAXParseException e) throws SAXException {
        // If validate option is turned on _and_ no DTD was declared through
        // a DOCTYPE statement, throw out an error
        if (validate && !hasDTD) {
            throw new SAXException(
                    "Validation is turned on, but no DTD has been specified in the input XML document. " +
                            "Please supply a DTD through a DOCTYPE reference.");
        } else {
            if (errorHandler != null) {
                errorHandler.fatalError(e);
            }
        }
    }

    //---------------------------------------------------------
    // LexicalHandler
    //---------------------------------------------------------

    public void startDTD(String name, String publicId, String systemId) throws SAXException {
        // An empty or null name clears the DOCTYPE but leaves hasDTD as it was.
        if ((name == null) || name.equals("")) {
            docTypeString = "";
            return;
        }

        hasDTD = true;

        StringBuffer buffer = new StringBuffer();
        buffer.append("<!DOCTYPE ").append(name);

        boolean isPublicDTD = false;

        // With both IDs this gives <!DOCTYPE name PUBLIC "P" "S">; with only a system ID it gives
        // <!DOCTYPE name SYSTEM "S">.
        if ((publicId != null) && !publicId.equals("")) {
            isPublicDTD = true;
            buffer.append(" PUBLIC \"").append(publicId).append("\"");
        }

        if ((systemId != null) && !systemId.equals("")) {
            if (!isPublicDTD) {
                buffer.append(" SYSTEM");
            }

            buffer.append(" \"").append(systemId).append("\"");
        }

        buffer.append(">");
        docTypeString = buffer.toString();
    }

    public void endDTD() throws SAXException {
    }

    public void startEntity(String name) throws SAXException {
    }

    public void endEntity(String name) throws SAXException {
    }

    public void startCDATA() throws SAXException {
    }

    public void endCDATA() throws SAXException {
    }
}
