/*
 * Holds one teas-ejb-ref deployment element, with its optional ejb-ref-name and jndi-name
 * children, and converts it between XML text and objects. Reading goes through a static unmarshal
 * that builds a fresh instance and installs it as the SAX content, lexical and error handler. From
 * there startElement hands each child element to a new child node, which receives all further
 * events until control is handed back through setCurrentUNode. Writing prints an XML declaration,
 * the stored DOCTYPE string and then the element tree, indented two spaces per level. The static
 * entity resolver, error handler and prototype are shared by every instance and every parse.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileInputStream;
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
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The object is both the parsed data and the parser callback, so one instance must not be used for
 * two parses at the same time.
 */
public class TeasEjbRefImpl extends DefaultHandler implements
        Cloneable,
        Unmarshallable,
        LexicalHandler,
        TeasEjbRef {

    /**
     * First ejb-ref-name child read or set; null means the element is left out when writing.
     */
    private EjbRefName ejbRefName;

    private JndiName jndiName;

    /**
     * Written verbatim after the XML declaration; empty by default and filled by startDTD or
     * setDocType.
     */
    private String docTypeString;

    /**
     * Null means UTF-8, used both for the writer's charset and in the declaration.
     */
    private String outputEncoding;

    /**
     * Node that receives parser events: this object at root level, or a child while inside one of
     * its elements.
     */
    private Unmarshallable currentUNode;

    /**
     * Null for the root, so endElement on the root hands control to nobody.
     */
    private Unmarshallable parentUNode;

    /**
     * Set after the first teas-ejb-ref start tag, so later elements of that name are not treated
     * as the root again.
     */
    private boolean thisNodeHandled = false;

    /**
     * Set only by startDTD with a non-empty root name; error and fatalError check it together with
     * validate.
     */
    private boolean hasDTD;

    private boolean validate;

    /**
     * Maps prefix to namespace URI. It is collected from prefixes declared anywhere in the parsed
     * document, because startPrefixMapping is never forwarded to children. An empty prefix stands
     * for the default namespace.
     */
    private Map namespaceMappings;

    /**
     * Shared by all parses; given to the reader only when not null.
     */
    private static EntityResolver entityResolver;

    /**
     * Receives warnings and errors forwarded from any instance; when null, the rules in warning,
     * error and fatalError decide alone.
     */
    private static ErrorHandler errorHandler;

    /**
     * When set, newInstance clones this object instead of calling the constructor, so its settings,
     * but not its children or namespace mappings, carry over to every new instance.
     */
    private static TeasEjbRefImpl prototype = null;

    public static void setPrototype(TeasEjbRefImpl proto) {
        prototype = proto;
    }

    /**
     * The clone is shallow, so docTypeString, outputEncoding, hasDTD and validate come from the
     * prototype. currentUNode and parentUNode are also copied, and unmarshal resets them before
     * parsing.
     */
    public static TeasEjbRefImpl newInstance() {
        try {
            if (prototype == null) {
                return new TeasEjbRefImpl();
            }
            TeasEjbRefImpl copy = (TeasEjbRefImpl) prototype.clone();
            // Gives the copy its own map holding the prototype's entries, so prefixes recorded
            // while parsing into the copy do not change the prototype.
            copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
            // Clears the children and the root flag, so the copy starts empty and its first
            // teas-ejb-ref tag is handled.
            copy.ejbRefName = null;
            copy.jndiName = null;
            copy.thisNodeHandled = false;
            return copy;
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public TeasEjbRefImpl() {
        super();
        this.docTypeString = "";
        this.hasDTD = false;
        this.validate = false;
        this.namespaceMappings = new HashMap();
    }

    public EjbRefName getEjbRefName() {
        return this.ejbRefName;
    }

    public void setEjbRefName(EjbRefName ejbRefName) {
        this.ejbRefName = ejbRefName;
    }

    public JndiName getJndiName() {
        return this.jndiName;
    }

    public void setJndiName(JndiName jndiName) {
        this.jndiName = jndiName;
    }

    /**
     * Builds the DOCTYPE through startDTD, which also sets hasDTD; a null or empty rootName clears
     * the string instead.
     */
    public void setDocType(String rootName, String publicId, String systemId) {
        try {
            startDTD(rootName, publicId, systemId);
        } catch (SAXException e) {
            // ignore
        }
    }

    public void setOutputEncoding(String outputEncoding) {
        this.outputEncoding = outputEncoding;
    }

    /**
     * marshal(Writer) already closes the writer and the stream under it; the finally still closes
     * the stream when writing fails part way.
     */
    public void marshal(File outputFile) throws IOException {
        OutputStream out = new FileOutputStream(outputFile);
        try {
            this.marshal(new OutputStreamWriter(out,
                    this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
        } finally {
            out.close();
        }
    }

    /**
     * The given stream ends up closed, because marshal(Writer) closes the writer wrapping it.
     */
    public void marshal(OutputStream outputStream) throws IOException {
        this.marshal(new OutputStreamWriter(outputStream,
                this.outputEncoding != null ? this.outputEncoding : "UTF-8"));
    }

    /**
     * Output order is the declaration, a blank line, the DOCTYPE string (an empty line if there is
     * none), then the element. The writer is flushed and closed, so it cannot be reused after this
     * call.
     */
    public void marshal(Writer writer) throws IOException {
        writer.write("<?xml version=\"1.0\" ");
        if (this.outputEncoding != null) {
            writer.write("encoding=\"");
            writer.write(this.outputEncoding);
            writer.write("\"?>\n\n");
        } else {
            writer.write("encoding=\"UTF-8\"?>\n\n");
        }
        writer.write(this.docTypeString);
        writer.write("\n");
        this.writeXMLRepresentation(writer, "");
        writer.flush();
        writer.close();
    }

    /**
     * Children must be EjbRefNameImpl and JndiNameImpl instances, since they are cast to write
     * themselves; any other implementation causes a ClassCastException. With indent "" and mapping
     * x to u, the start tag becomes <teas-ejb-ref xmlns:x="u", then a newline and eight spaces,
     * then >. Each child is written at indent "  ".
     */
    protected void writeXMLRepresentation(Writer writer, String indent) throws IOException {
        String nestedIndent;

        writer.write(indent);
        writer.write("<teas-ejb-ref");

        Set nsKeys = this.namespaceMappings.keySet();
        Iterator nsIt = nsKeys.iterator();
        while (nsIt.hasNext()) {
            String mapKey = (String) nsIt.next();
            String mapVal = (String) this.namespaceMappings.get(mapKey);
            writer.write(" xmlns");
            // A blank prefix, the default namespace, is written as a plain xmlns attribute.
            if (!mapKey.trim().equals("")) {
                writer.write(":");
                writer.write(mapKey);
            }
            writer.write("=\"");
            writer.write(mapVal);
            // Each declaration ends with a newline and eight spaces, so the closing > lands on its
            // own indented line.
            writer.write("\"\n        ");
        }

        writer.write(">");
        writer.write("\n");

        if (this.ejbRefName != null) {
            nestedIndent = new StringBuffer(indent).append("  ").toString();
            ((EjbRefNameImpl) this.ejbRefName).writeXMLRepresentation(writer, nestedIndent);
        }
        if (this.jndiName != null) {
            nestedIndent = new StringBuffer(indent).append("  ").toString();
            ((JndiNameImpl) this.jndiName).writeXMLRepresentation(writer, nestedIndent);
        }
        writer.write(indent);
        writer.write("</teas-ejb-ref>\n");
    }

    /**
     * Replaces every double quote, & and < with &quot;, &amp; and &lt;, for example a"b becomes
     * a&quot;b. The inserted text has nothing to escape after its &, so scanning on does not touch
     * it again.
     */
    private String escapeAttributeValue(String value) {
        String result = value;
        for (int i = 0; i < result.length(); i++) {
            if (result.charAt(i) == '\"') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&quot;").
                        append(result.substring(i + 1)).
                        toString();
            } else if (result.charAt(i) == '&') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&amp;").
                        append(result.substring(i + 1)).
                        toString();
            } else if (result.charAt(i) == '<') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&lt;").
                        append(result.substring(i + 1)).
                        toString();
            }
        }
        return result;
    }

    /**
     * Replaces &, < and > with &amp;, &lt; and &gt;, for example a<b becomes a&lt;b. The entities
     * contain none of these after their &, so they are not rewritten.
     */
    private String escapeTextValue(String content) {
        String result = content;
        for (int i = 0; i < result.length(); i++) {
            char currentChar = result.charAt(i);
            if (currentChar == '&') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&amp;").
                        append(result.substring(i + 1)).
                        toString();
            } else if (currentChar == '<') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&lt;").
                        append(result.substring(i + 1)).
                        toString();
            } else if (currentChar == '>') {
                result = new StringBuffer().append(result.substring(0, i)).
                        append("&gt;").
                        append(result.substring(i + 1)).
                        toString();
            }
        }
        return result;
    }

    public static void setEntityResolver(EntityResolver entityResolver) {
        TeasEjbRefImpl.entityResolver = entityResolver;
    }

    public static void setErrorHandler(ErrorHandler errorHandler) {
        TeasEjbRefImpl.errorHandler = errorHandler;
    }

    public static TeasEjbRef unmarshal(File inputFile) throws IOException {
        return unmarshal(inputFile, false);
    }

    /**
     * The file stream is closed after parsing, whether the parse succeeded or not.
     */
    public static TeasEjbRef unmarshal(File inputFile, boolean validateParam) throws IOException {
        InputStream in = new FileInputStream(inputFile);
        try {
            return unmarshal(new InputSource(in), validateParam);
        } finally {
            in.close();
        }
    }

    public static TeasEjbRef unmarshal(InputStream inputStream) throws IOException {
        return unmarshal(new InputSource(inputStream), false);
    }

    public static TeasEjbRef unmarshal(InputStream inputStream, boolean validateParam) throws IOException {
        return unmarshal(new InputSource(inputStream), validateParam);
    }

    public static TeasEjbRef unmarshal(Reader inputReader) throws IOException {
        return unmarshal(inputReader, false);
    }

    public static TeasEjbRef unmarshal(Reader inputReader, boolean validateParam) throws IOException {
        return unmarshal(new InputSource(inputReader), validateParam);
    }

    /**
     * Every public unmarshal overload ends here. Parser setup failures and SAX errors come out as
     * IOException carrying the SAX message. The returned object is the handler itself, filled in
     * during the parse.
     */
    private static TeasEjbRef unmarshal(InputSource is, boolean validateParam) throws IOException {

        TeasEjbRefImpl me = TeasEjbRefImpl.newInstance();
        me.setValidating(validateParam);
        // Starts with this object receiving events and no parent, so root-level end tags hand
        // control to nobody.
        me.setCurrentUNode(me);
        me.setParentUNode(null);

        XMLReader xmlReader = null;

        // The org.xml.sax.driver system property picks the SAX driver class; without it the Xerces
        // parser class is named and must be on the classpath.
        String parserClassName = System.getProperty("org.xml.sax.driver",
                "org.apache.xerces.parsers.SAXParser");

        try {
            xmlReader = XMLReaderFactory.createXMLReader(parserClassName);
            if (TeasEjbRefImpl.entityResolver != null) {
                xmlReader.setEntityResolver(entityResolver);
            }
            // The instance, not the static handler, receives errors, so the DTD check in error and
            // fatalError runs before anything is forwarded.
            xmlReader.setErrorHandler(me);
            // Needed for startDTD to see the DOCTYPE; a parser that rejects this property fails
            // with "Could not load XML parser".
            xmlReader.setProperty("http://xml.org/sax/properties/lexical-handler", me);
            xmlReader.setContentHandler(me);
        } catch (SAXException e) {
            throw new IOException("Could not load XML parser: " +
                    e.getMessage());
        }

        try {
            xmlReader.setFeature("http://xml.org/sax/features/validation",
                    new Boolean(validateParam));
            // Namespace processing supplies the local names that startElement matches on, and it
            // triggers startPrefixMapping.
            xmlReader.setFeature("http://xml.org/sax/features/namespaces",
                    true);
            xmlReader.setFeature(
                    "http://xml.org/sax/features/namespace-prefixes", false);
            // external entities are not resolved; the DTD itself can still be loaded for validation
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-general-entities", false);
            xmlReader.setFeature(
                    "http://xml.org/sax/features/external-parameter-entities", false);
            // Xerces-specific switch: when not validating, the DTD file is not fetched at all.
            // Parsers that do not know the feature skip it through the empty catches.
            if (!validateParam) {
                try {
                    xmlReader.setFeature(
                            "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (SAXNotRecognizedException e) {
                    // feature not offered by this parser
                } catch (SAXNotSupportedException e) {
                    // feature not offered by this parser
                }
            }
            xmlReader.parse(is);
        } catch (SAXException e) {
            throw new IOException("Error parsing XML document: " +
                    e.getMessage());
        }
        return me;
    }

    public Unmarshallable getParentUNode() {
        return this.parentUNode;
    }

    public void setParentUNode(Unmarshallable parentUNode) {
        this.parentUNode = parentUNode;
    }

    public Unmarshallable getCurrentUNode() {
        return this.currentUNode;
    }

    public void setCurrentUNode(Unmarshallable currentUNode) {
        this.currentUNode = currentUNode;
    }

    public void setValidating(boolean validate) {
        this.validate = validate;
    }

    public void startDocument() throws SAXException {

    }

    public void setDocumentLocator(Locator locator) {

    }

    /**
     * A prefix declared twice keeps the last URI seen.
     */
    public void startPrefixMapping(String prefix, String uri)
            throws SAXException {
        this.namespaceMappings.put(prefix, uri);

    }

    /**
     * Elements go to the current child first. At root level, only the first teas-ejb-ref, the
     * first ejb-ref-name and the first jndi-name are acted on, and any other element is ignored. A
     * new child becomes current before it receives its own start tag, so every later event reaches
     * it.
     */
    public void startElement(String namespaceURI,
                             String lName, // local name
                             String qName, // qualified name
                             Attributes attrs)
            throws SAXException {
        Unmarshallable currentNode = getCurrentUNode();

        if (currentNode != this) {
            currentNode.startElement(namespaceURI, lName, qName, attrs);
            return;
        }
        if (lName.equals("teas-ejb-ref") && (!this.thisNodeHandled)) {
            int attLen = attrs.getLength();
            for (int i = 0; i < attLen; i++) {
                String attName = attrs.getLocalName(i);
                String attValue = attrs.getValue(i);

            }
            this.thisNodeHandled = true;
            return;
        }
        if (lName.equals("ejb-ref-name") && (this.ejbRefName == null)) {
            EjbRefNameImpl myEjbRefName = EjbRefNameImpl.newInstance();
            // The parent is this object, since this branch runs only while this is the current
            // node.
            myEjbRefName.setParentUNode(getCurrentUNode());
            myEjbRefName.setCurrentUNode(myEjbRefName);
            setCurrentUNode(myEjbRefName);
            myEjbRefName.startElement(namespaceURI, lName, qName, attrs);
            this.ejbRefName = myEjbRefName;
            return;

        }
        if (lName.equals("jndi-name") && (this.jndiName == null)) {
            JndiNameImpl myJndiName = JndiNameImpl.newInstance();
            myJndiName.setParentUNode(getCurrentUNode());
            myJndiName.setCurrentUNode(myJndiName);
            setCurrentUNode(myJndiName);
            myJndiName.startElement(namespaceURI, lName, qName, attrs);
            this.jndiName = myJndiName;
            return;

        }

    }

    /**
     * A child receives end tags while it is current. At root level, control passes to the parent,
     * which is null for a root parsed by unmarshal.
     */
    public void endElement(String namespaceURI, String sName, String qName)
            throws SAXException {
        Unmarshallable currentNode = getCurrentUNode();

        if (currentNode != this) {
            currentNode.endElement(namespaceURI, sName, qName);
            return;
        }
        Unmarshallable parentNode = getCurrentUNode().getParentUNode();
        if (parentNode != null) {
            parentNode.setCurrentUNode(parentNode);
        }
    }

    /**
     * Text at root level is dropped; only text inside a current child is passed on.
     */
    public void characters(char buf[], int offset, int len)
            throws SAXException {
        Unmarshallable currentNode = getCurrentUNode();
        if (currentNode != this) {
            currentNode.characters(buf, offset, len);
            return;
        }
        String value = new String(buf, offset, len);
    }

    public void comment(char[] ch, int start, int length)
            throws SAXException {

    }

    /**
     * Without a static handler, warnings are ignored.
     */
    public void warning(SAXParseException e) throws SAXException {
        if (TeasEjbRefImpl.errorHandler != null) {
            TeasEjbRefImpl.errorHandler.warning(e);
        }
    }

    /**
     * With validation on and no DOCTYPE seen, any error aborts the parse with this message.
     * Without a handler, other errors abort a validating parse too. unmarshal then wraps it in an
     * IOException.
     */
    public void error(SAXParseException e) throws SAXException {
        if (this.validate && (!this.hasDTD)) {
            throw new SAXException("Validation is turned on, but no DTD has " +
                    "been specified in the input XML " +
                    "document. Please supply a DTD " +
                    "through a DOCTYPE reference.");
        }
        if (TeasEjbRefImpl.errorHandler != null) {
            TeasEjbRefImpl.errorHandler.error(e);
        } else if (this.validate) {
            throw e;
        }
    }

    /**
     * Same DTD check as error; when no handler is set, the exception is not rethrown here.
     */
    public void fatalError(SAXParseException e) throws SAXException {
        if (this.validate && (!this.hasDTD)) {
            throw new SAXException("Validation is turned on, but no DTD has " +
                    "been specified in the input XML " +
                    "document. Please supply a DTD " +
                    "through a DOCTYPE reference.");
        }
        if (TeasEjbRefImpl.errorHandler != null) {
            TeasEjbRefImpl.errorHandler.fatalError(e);
        }
    }

    /**
     * Root r with public P and system S gives <!DOCTYPE r PUBLIC "P" "S">. With only system S it
     * gives <!DOCTYPE r SYSTEM "S">, and with only public P it gives <!DOCTYPE r PUBLIC "P">. A
     * null or empty root clears the string but leaves hasDTD as it was.
     */
    public void startDTD(String root, String publicId, String systemId)
            throws SAXException {

        if ((root == null) || (root.equals(""))) {
            this.docTypeString = "";
            return;
        }

        this.hasDTD = true;
        StringBuffer dt = new StringBuffer();
        boolean isPublic = false;
        dt.append("<!DOCTYPE ").append(root);
        if ((publicId != null) && (!publicId.equals(""))) {
            dt.append(" PUBLIC \"").append(publicId).append("\"");
            isPublic = true;
        }
        if ((systemId != null) && (!systemId.equals(""))) {
            if (!isPublic) {
                dt.append(" SYSTEM");
            }
            dt.append(" \"").append(systemId).append("\"");
        }
        dt.append(">");

        this.docTypeString = dt.toString();
    }

    /**
     * The remaining LexicalHandler callbacks take no action.
     */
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
