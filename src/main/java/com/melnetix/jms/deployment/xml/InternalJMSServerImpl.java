/*
 * Holds one InternalJMSServer element, with its Name, Service and Targets attributes and its lists
 * of connection factory, queue and topic children, and converts it to and from XML. Reading runs a
 * SAX parser with this object as content, error and lexical handler. While a child element is
 * open, startElement, endElement and characters forward their events to whichever object
 * currentUNode points at, so each nested element is filled by its own object. Writing emits an XML
 * declaration, the saved DOCTYPE line, then this element with its namespace declarations and set
 * attributes, followed by each child's output indented two more spaces. The prototype, entity
 * resolver and error handler are static and shared by every instance.
 */
package com.melnetix.jms.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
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
 * The <code>InternalJMSServerImpl</code> class
 * implements the <code>InternalJMSServer</code> interface.
**/

public class InternalJMSServerImpl extends DefaultHandler
    implements Cloneable, Unmarshallable, LexicalHandler, InternalJMSServer
{
    //
    // Data members
    //
    private List JMSConnectionFactoryList;
    private List JMSQueueList;
    private List JMSTopicList;
    private String name;
    /**
     * Each *Set flag records that the matching setter was called, even with an empty string;
     * writeXMLRepresentation writes an attribute only when its flag is true, so an unset attribute
     * is left out instead of being written empty.
     */
    private boolean nameSet;
    private String service;
    private boolean serviceSet;
    private String targets;
    private boolean targetsSet;

    /**
     * Full DOCTYPE declaration built by startDTD, or empty; marshal copies it verbatim after the
     * XML declaration.
     */
    private String docTypeString;
    /**
     * Charset name used both to encode the output stream and in the encoding declaration; null
     * means UTF-8 for both.
     */
    private String outputEncoding;

    /**
     * Receives the parse events; it starts as this object and points to a child while that child's
     * element is open.
     */
    private Unmarshallable currentUNode;
    private Unmarshallable parentUNode;
    /**
     * Makes only the first InternalJMSServer element seen while this object is current supply the
     * attributes; a later element of the same name falls through and is ignored.
     */
    private boolean thisNodeHandled = false;

    /**
     * Set by startDTD when the DOCTYPE names a root; error and fatalError use it to detect
     * validation requested without a DTD.
     */
    private boolean hasDTD;
    private boolean validate;

    /**
     * Prefix-to-URI pairs collected by startPrefixMapping during parsing; an empty prefix stands
     * for the default namespace and is written back as a bare xmlns.
     */
    private Map namespaceMappings;
    /**
     * Static, so one resolver and one handler apply to every parse in the process; they must be
     * set before unmarshal is called to take effect.
     */
    private static EntityResolver entityResolver;
    private static ErrorHandler errorHandler;

    /**
     * Template for newInstance; while it is null, newInstance builds plain empty objects through
     * the constructor.
     */
    private static InternalJMSServerImpl prototype = null;
    public static void setPrototype(InternalJMSServerImpl proto) { prototype = proto; }
    public static InternalJMSServerImpl newInstance() {
        try {
            if (prototype!=null) {
                // clone copies fields by reference, so the next lines give the copy its own lists
                // and map; the child objects inside them stay shared with the prototype.
                InternalJMSServerImpl copy = (InternalJMSServerImpl)prototype.clone();
                copy.JMSConnectionFactoryList = new LinkedList(prototype.JMSConnectionFactoryList);
                copy.JMSQueueList = new LinkedList(prototype.JMSQueueList);
                copy.JMSTopicList = new LinkedList(prototype.JMSTopicList);
                copy.namespaceMappings = new HashMap(prototype.namespaceMappings);
                // Reset so the copy still accepts its own root element's attributes even if the
                // prototype had already parsed one.
                copy.thisNodeHandled = false;
                return copy;
            }
            return new InternalJMSServerImpl();
        } catch (CloneNotSupportedException cx) {
            // Callers such as unmarshal receive null here and do not check for it.
            return null;
        }
    }

    //
    // Constructor
    //
    public InternalJMSServerImpl() {
        JMSConnectionFactoryList = new LinkedList();
        JMSQueueList = new LinkedList();
        JMSTopicList = new LinkedList();
        nameSet = false;
        serviceSet = false;
        targetsSet = false;
        docTypeString = "";
        hasDTD = false;
        validate = false;
        // All lists and the map start empty rather than null, so the add, remove and write loops
        // need no null checks.
        namespaceMappings = new HashMap();
    }

    //
    // Accessor methods
    //
    /**
     * Get the 'JMSConnectionFactory' element value.
     *
     * @return value
     */
    public List getJMSConnectionFactoryList() {
        // Returns the live list, so changes made by the caller show up in later marshalling.
        return JMSConnectionFactoryList;
    }
    /**
     * Set the 'JMSConnectionFactory' element value.
     *
     * @param JMSConnectionFactoryList value
     */
    public void setJMSConnectionFactoryList(List JMSConnectionFactoryList) {
        // Stores the caller's list itself; later add and remove calls and marshalling act on that
        // list. The same holds for the queue and topic setters.
        this.JMSConnectionFactoryList = JMSConnectionFactoryList;
    }
    /**
     * Add a 'JMSConnectionFactory' element value.
     *
     * @param JMSConnectionFactory value
     */
    public void addJMSConnectionFactory(JMSConnectionFactory JMSConnectionFactory) {
        this.JMSConnectionFactoryList.add(JMSConnectionFactory);
    }
    /**
     * Remove the 'JMSConnectionFactory' element value.
     *
     * @param JMSConnectionFactory value
     */
    public void removeJMSConnectionFactory(JMSConnectionFactory JMSConnectionFactory) {
        // Removes the first element equal to the argument and does nothing if none matches.
        this.JMSConnectionFactoryList.remove(JMSConnectionFactory);
    }
    /**
     * Get the 'JMSQueue' element value.
     *
     * @return value
     */
    public List getJMSQueueList() {
        return JMSQueueList;
    }
    /**
     * Set the 'JMSQueue' element value.
     *
     * @param JMSQueueList value
     */
    public void setJMSQueueList(List JMSQueueList) {
        this.JMSQueueList = JMSQueueList;
    }
    /**
     * Add a 'JMSQueue' element value.
     *
     * @param JMSQueue value
     */
    public void addJMSQueue(JMSQueue JMSQueue) {
        this.JMSQueueList.add(JMSQueue);
    }
    /**
     * Remove the 'JMSQueue' element value.
     *
     * @param JMSQueue value
     */
    public void removeJMSQueue(JMSQueue JMSQueue) {
        this.JMSQueueList.remove(JMSQueue);
    }
    /**
     * Get the 'JMSTopic' element value.
     *
     * @return value
     */
    public List getJMSTopicList() {
        return JMSTopicList;
    }
    /**
     * Set the 'JMSTopic' element value.
     *
     * @param JMSTopicList value
     */
    public void setJMSTopicList(List JMSTopicList) {
        this.JMSTopicList = JMSTopicList;
    }
    /**
     * Add a 'JMSTopic' element value.
     *
     * @param JMSTopic value
     */
    public void addJMSTopic(JMSTopic JMSTopic) {
        this.JMSTopicList.add(JMSTopic);
    }
    /**
     * Remove the 'JMSTopic' element value.
     *
     * @param JMSTopic value
     */
    public void removeJMSTopic(JMSTopic JMSTopic) {
        this.JMSTopicList.remove(JMSTopic);
    }

    /**
     * Get the 'Name' attribute value.
     *
     * @return value
     */
    public String getName() {
        return name;
    }
    /**
     * Set the 'Name' attribute value.
     *
     * @param name value
     */
    public void setName(String name) {
        this.name = name;
        // The flag is set even for null, in which case escapeAttributeValue fails on marshal; the
        // Service and Targets setters behave the same way.
        nameSet = true;
    }
    /**
     * Get the 'Service' attribute value.
     *
     * @return value
     */
    public String getService() {
        return service;
    }
    /**
     * Set the 'Service' attribute value.
     *
     * @param service value
     */
    public void setService(String service) {
        this.service = service;
        serviceSet = true;
    }
    /**
     * Get the 'Targets' attribute value.
     *
     * @return value
     */
    public String getTargets() {
        return targets;
    }
    /**
     * Set the 'Targets' attribute value.
     *
     * @param targets value
     */
    public void setTargets(String targets) {
        this.targets = targets;
        targetsSet = true;
    }

    /**
     * Reuses the parser callback so a DOCTYPE set by hand is formatted the same way as one read
     * from input; it also sets hasDTD.
     */
    public void setDocType(String name, String pub, String def) {
        try {
            startDTD(name, pub, def);
        } catch (SAXException e) {
            // ignore
        }
    }
    public void setOutputEncoding(String enc) {
        outputEncoding = enc;
    }
    /**
     * The stream opened here is closed by marshal(Writer) once writing ends, including when it
     * fails.
     */
    public void marshal(File file) throws IOException {
        // The bytes are encoded with the charset named in the declaration.
        marshal(new FileOutputStream(file));
    }
    public void marshal(OutputStream out) throws IOException {
        // Uses the same charset name that marshal(Writer) then writes into the declaration, so the
        // bytes match what the declaration says.
        marshal(new OutputStreamWriter(out, outputEncoding!=null ? outputEncoding : "UTF-8"));
    }
    public void marshal(Writer wrt) throws IOException {
        try {
            // The declaration always names outputEncoding or UTF-8, whatever charset the given
            // writer actually uses.
            wrt.write("<?xml version=\"1.0\" ");
            if (outputEncoding!=null) {
                wrt.write("encoding=\"");
                wrt.write(outputEncoding);
                wrt.write("\"?>\n\n");
            } else {
                wrt.write("encoding=\"UTF-8\"?>\n\n");
            }
            // When no DOCTYPE was set this writes an empty string, leaving only the blank line
            // that follows.
            wrt.write(docTypeString);
            wrt.write("\n");
            writeXMLRepresentation(wrt, "");
            wrt.flush();
        } finally {
            // Closing the writer also closes any stream it wraps, so a caller cannot append to the
            // same stream afterwards.
            wrt.close();
        }
    }
    protected void writeXMLRepresentation(Writer wrt, String indent) throws IOException {
        wrt.write(indent);
        wrt.write("<InternalJMSServer");
        // For prefix "x" mapped to "urn:a" this writes xmlns:x="urn:a" followed by a line break
        // and padding; an empty or blank prefix writes a plain xmlns="urn:a". Order follows the
        // HashMap and is not fixed.
        Set keys = namespaceMappings.keySet();
        Iterator iter = keys.iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            String val = (String)namespaceMappings.get(key);
            wrt.write(" xmlns");
            if (!key.trim().equals("")) {
                wrt.write(":");
                wrt.write(key);
            }
            wrt.write("=\"");
            wrt.write(val);
            wrt.write("\"\n        ");
        }
        // Attributes are always written in the order Name, Service, Targets, whatever order the
        // input had.
        if (nameSet) {
            wrt.write(" Name=\"");
            String attVal = escapeAttributeValue(name);
            wrt.write(attVal);
            wrt.write("\"");
        }
        if (serviceSet) {
            wrt.write(" Service=\"");
            String attVal = escapeAttributeValue(service);
            wrt.write(attVal);
            wrt.write("\"");
        }
        if (targetsSet) {
            wrt.write(" Targets=\"");
            String attVal = escapeAttributeValue(targets);
            wrt.write(attVal);
            wrt.write("\"");
        }
        wrt.write(">");
        wrt.write("\n");
        // Children are written grouped by kind (all factories, then queues, then topics), so the
        // order of elements mixed in the input is not preserved across a round trip.
        for (Iterator i1 = JMSConnectionFactoryList.iterator(); i1.hasNext();) {
            // Each entry must be the Impl class, because only that class exposes
            // writeXMLRepresentation; any other JMSConnectionFactory implementation in the list
            // raises ClassCastException.
            JMSConnectionFactoryImpl JMSConnectionFactory = (JMSConnectionFactoryImpl)i1.next();
            JMSConnectionFactory.writeXMLRepresentation(wrt, new StringBuffer(indent).append("  ").toString());
        }
        for (Iterator i1 = JMSQueueList.iterator(); i1.hasNext();) {
            JMSQueueImpl JMSQueue = (JMSQueueImpl)i1.next();
            JMSQueue.writeXMLRepresentation(wrt, new StringBuffer(indent).append("  ").toString());
        }
        for (Iterator i1 = JMSTopicList.iterator(); i1.hasNext();) {
            JMSTopicImpl JMSTopic = (JMSTopicImpl)i1.next();
            JMSTopic.writeXMLRepresentation(wrt, new StringBuffer(indent).append("  ").toString());
        }
        wrt.write(indent);
        wrt.write("</InternalJMSServer>\n");
    }
    /**
     * Ampersands, less-than signs and double quotes are replaced, so a"b becomes a&quot;b. The
     * scan moves past each inserted entity.
     */
    private String escapeAttributeValue(String str) {
        String subst = str;
        // Length is re-read on each pass because each substitution makes the string longer; in
        // "a&b" the ampersand at index 1 becomes "&amp;", giving "a&amp;b", and scanning resumes
        // on the entity's letters, which match no case.
        for (int i=0; i<subst.length(); i++) {
            if (subst.charAt(i)=='&') {
                subst = new StringBuffer().append(subst.substring(0,i)).append("&amp;").append(subst.substring(i+1)).toString();
            } else if (subst.charAt(i)=='<') {
                subst = new StringBuffer().append(subst.substring(0,i)).append("&lt;").append(subst.substring(i+1)).toString();
            } else if (subst.charAt(i)=='"') {
                subst = new StringBuffer().append(subst.substring(0,i)).append("&quot;").append(subst.substring(i+1)).toString();
            }
        }
        return subst;
    }
    /**
     * Replaces less-than and greater-than signs with entities, so "1<2" becomes "1&lt;2";
     * ampersands and quotes are left as they are.
     */
    private String escapeTextValue(String str) {
        String subst = str;
        for (int i=0; i<subst.length(); i++) {
            if (subst.charAt(i)=='<') {
                subst = new StringBuffer().append(subst.substring(0,i)).append("&lt;").append(subst.substring(i+1)).toString();
            } else if (subst.charAt(i)=='>') {
                subst = new StringBuffer().append(subst.substring(0,i)).append("&gt;").append(subst.substring(i+1)).toString();
            }
        }
        return subst;
    }
    /**
     * Applies to parsers created afterwards; passing null leaves entity resolution to the parser's
     * default.
     */
    public static void setEntityResolver(EntityResolver resv) {
        entityResolver = resv;
    }
    public static void setErrorHandler(ErrorHandler hand) {
        errorHandler = hand;
    }
    public static InternalJMSServer unmarshal(File file) throws IOException {
        return unmarshal(file, false);
    }
    /**
     * The file stream is closed in finally whether parsing succeeds or throws.
     */
    public static InternalJMSServer unmarshal(File file, boolean valid) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return unmarshal(in, valid);
        } finally {
            in.close();
        }
    }
    public static InternalJMSServer unmarshal(InputStream in) throws IOException {
        // The parser decodes the bytes as the document's own encoding declaration says.
        return unmarshal(new InputSource(in), false);
    }
    public static InternalJMSServer unmarshal(InputStream in, boolean valid) throws IOException {
        return unmarshal(new InputSource(in), valid);
    }
    public static InternalJMSServer unmarshal(Reader rdr) throws IOException {
        return unmarshal(rdr, false);
    }
    public static InternalJMSServer unmarshal(Reader rdr, boolean valid) throws IOException {
        return unmarshal(new InputSource(rdr), valid);
    }
    /**
     * Builds a fresh root object, makes it the current node with no parent so the first events
     * land on it, then parses straight into it and returns it.
     */
    private static InternalJMSServer unmarshal(InputSource insrc, boolean valid) throws IOException {
        InternalJMSServerImpl objx = InternalJMSServerImpl.newInstance();
        objx.setValidating(valid);
        objx.setCurrentUNode(objx);
        objx.setParentUNode(null);
        XMLReader xrdr = null;
        // The parser class comes from the standard SAX driver property, falling back to the Xerces
        // class name when the property is unset.
        String sparser = System.getProperty(
            "org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser"
        );
        try {
            xrdr = XMLReaderFactory.createXMLReader(sparser);
            if (entityResolver!=null) {
                xrdr.setEntityResolver(entityResolver);
            }
            // The object itself is the error handler, so error and fatalError can apply the
            // missing-DTD rule before passing to the static handler.
            xrdr.setErrorHandler(objx);
            // Registering as lexical handler is what makes startDTD run during parsing; without it
            // docTypeString and hasDTD would stay at their defaults.
            xrdr.setProperty("http://xml.org/sax/properties/lexical-handler", objx);
            xrdr.setContentHandler(objx);
        } catch (SAXException e) {
            // Parser creation failures are rethrown as IOException, keeping only the SAX message.
            throw new java.io.IOException(
                new StringBuffer("Could not load XML parser: ").append(e.getMessage()).toString()
            );
        }
        try {
            xrdr.setFeature("http://xml.org/sax/features/validation", new Boolean(valid));
            xrdr.setFeature("http://xml.org/sax/features/namespaces", true);
            xrdr.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
            // external general and parameter entities are not resolved, nor the external DTD unless
            // validating, to keep documents from pulling in outside content
            xrdr.setFeature("http://xml.org/sax/features/external-general-entities", false);
            xrdr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            if (!valid) {
                try {
                    // This feature is Xerces-specific; a parser that does not recognise it throws,
                    // and that exception is ignored so parsing still proceeds.
                    xrdr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                } catch (SAXException ignored) {
                }
            }
            // Any SAXException from the parse, including those thrown by error and fatalError,
            // reaches the caller as an IOException.
            xrdr.parse(insrc);
        } catch (SAXException e) {
            throw new java.io.IOException(
                new StringBuffer("Error parsing XML document: ").append(e.getMessage()).toString()
            );
        }
        return objx;
    }
    public Unmarshallable getParentUNode() {
        return parentUNode;
    }
    public void setParentUNode(Unmarshallable parent) {
        parentUNode = parent;
    }
    public Unmarshallable getCurrentUNode() {
        return currentUNode;
    }
    public void setCurrentUNode(Unmarshallable current) {
        currentUNode = current;
    }
    public void setValidating(boolean valid) {
        validate = valid;
    }
    public void startDocument() throws SAXException {
    }
    public void setDocumentLocator(Locator locator) {
    }
    /**
     * A prefix declared again with a new URI replaces the earlier one, since only one URI per
     * prefix is kept.
     */
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        namespaceMappings.put(prefix, uri);
    }
    public void startElement(String namespaceURI, String localName,
        String qName, Attributes atts) throws SAXException {
        Unmarshallable current = getCurrentUNode();
        // While a child is current, every start tag, including ones nested inside it, goes to that
        // child.
        if (current!=this) {
            current.startElement(namespaceURI, localName, qName, atts);
            return;
        }
        if (localName.equals("InternalJMSServer") && !thisNodeHandled) {
            int acnt = atts.getLength();
            for (int i=0; i<acnt; i++) {
                String aname = atts.getLocalName(i);
                String avalue = atts.getValue(i);
                // Attributes are matched by local name only, ignoring their namespace; unknown
                // names are skipped.
                if (aname.equals("Name")) {
                    setName(avalue);
                }
                if (aname.equals("Service")) {
                    setService(avalue);
                }
                if (aname.equals("Targets")) {
                    setTargets(avalue);
                }
            }
            this.thisNodeHandled = true;
            return;
        }
        // The child is made current before its own startElement runs, so it sees itself as the
        // current node; it is added to the list at once and filled by later events.
        if (localName.equals("JMSConnectionFactory")) {
            JMSConnectionFactoryImpl JMSConnectionFactory = JMSConnectionFactoryImpl.newInstance();
            JMSConnectionFactory.setParentUNode(getCurrentUNode());
            JMSConnectionFactory.setCurrentUNode(JMSConnectionFactory);
            setCurrentUNode(JMSConnectionFactory);
            JMSConnectionFactory.startElement(namespaceURI, localName, qName, atts);
            this.JMSConnectionFactoryList.add(JMSConnectionFactory);
            return;
        }
        if (localName.equals("JMSQueue")) {
            JMSQueueImpl JMSQueue = JMSQueueImpl.newInstance();
            JMSQueue.setParentUNode(getCurrentUNode());
            JMSQueue.setCurrentUNode(JMSQueue);
            setCurrentUNode(JMSQueue);
            JMSQueue.startElement(namespaceURI, localName, qName, atts);
            this.JMSQueueList.add(JMSQueue);
            return;
        }
        if (localName.equals("JMSTopic")) {
            JMSTopicImpl JMSTopic = JMSTopicImpl.newInstance();
            JMSTopic.setParentUNode(getCurrentUNode());
            JMSTopic.setCurrentUNode(JMSTopic);
            setCurrentUNode(JMSTopic);
            JMSTopic.startElement(namespaceURI, localName, qName, atts);
            this.JMSTopicList.add(JMSTopic);
            return;
        }
    }
    public void endElement(String namespaceURI, String localName,
        String qName) throws SAXException {
        Unmarshallable current = getCurrentUNode();
        // This object regains the events only when something calls setCurrentUNode(this), as the
        // lines below do for a parent when this object's element ends.
        if (current!=this) {
            current.endElement(namespaceURI, localName, qName);
            return;
        }
        // For the root object the parent is null, so its closing tag changes nothing.
        Unmarshallable parent = getCurrentUNode().getParentUNode();
        if (parent!=null) {
            parent.setCurrentUNode(parent);
        }
    }
    public void characters(char[] ch, int start,
        int length) throws SAXException {
        Unmarshallable current = getCurrentUNode();
        // Text outside any child is read but not stored, since this element has no text value.
        if (current!=this) {
            current.characters(ch, start, length); 
            return;
        }
        String str = new String(ch, start, length);
    }
    public void comment(char[] ch, int start,
        int length) throws SAXException {
    }
    public void warning(SAXParseException ex) throws SAXException {
        if (errorHandler!=null) {
            errorHandler.warning(ex);
        }
    }
    /**
     * With validation on and no DOCTYPE seen, every recoverable error becomes a SAXException that
     * stops the parse. Otherwise errors go to the shared handler; when none is set they stop the
     * parse if validating and are dropped if not.
     */
    public void error(SAXParseException ex) throws SAXException {
        // Validating parsers report an error when no DOCTYPE is present; this case is turned into
        // one fixed message instead of the parser's own.
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
        if (errorHandler!=null) {
            errorHandler.error(ex);
        } else if (validate) {
            throw ex;
        }
    }
    /**
     * Unlike error, a fatal error with no static handler returns here without throwing.
     */
    public void fatalError(SAXParseException ex) throws SAXException {
        if (validate && !hasDTD) {
            throw new SAXException("Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
        }
        if (errorHandler!=null) {
            errorHandler.fatalError(ex);
        }
    }
    /**
     * For root "InternalJMSServer", public ID "P" and system ID "s.dtd" this builds <!DOCTYPE
     * InternalJMSServer PUBLIC "P" "s.dtd">; with no public ID it builds <!DOCTYPE
     * InternalJMSServer SYSTEM "s.dtd">.
     */
    public void startDTD(String name, String publicID, String systemID) throws SAXException {
        if (name!=null && !name.equals("")) {
            hasDTD = true;
            StringBuffer buff = new StringBuffer();
            boolean havePublic = false;
            buff.append("<!DOCTYPE ").append(name);
            if (publicID!=null && !publicID.equals("")) {
                buff.append(" PUBLIC \"").append(publicID).append("\"");
                havePublic = true;
            }
            if (systemID!=null && !systemID.equals("")) {
                if (!havePublic) {
                    buff.append(" SYSTEM");
                }
                buff.append(" \"").append(systemID).append("\"");
            }
            buff.append(">");
            docTypeString = buff.toString();
        } else {
            // An empty or null root name clears any earlier DOCTYPE but leaves hasDTD as it was.
            docTypeString = "";
        }
    }
    public void endDTD() throws SAXException {
    }
    /**
     * Entity and CDATA boundaries are not tracked; CDATA content still arrives through characters.
     */
    public void startEntity(String name) throws SAXException {
    }
    public void endEntity(String name) throws SAXException {
    }
    public void startCDATA() throws SAXException {
    }
    public void endCDATA() throws SAXException {
    }
}
