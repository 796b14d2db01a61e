/*
 * Holds the text of one min-cache-size XML element and converts it to and from XML. The static
 * unmarshal methods take an instance from newInstance, register it as the parser's content, error
 * and lexical handler, and let the SAX callbacks fill it: characters builds the value,
 * startPrefixMapping records namespaces and startDTD records the DOCTYPE. marshal writes the XML
 * declaration, that DOCTYPE and the element back out. The entity resolver, error handler and
 * prototype are static, so every parse in the class shares them.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

public class MinCacheSizeImpl extends DefaultHandler implements Cloneable, Unmarshallable, LexicalHandler, MinCacheSize {

	/**
	 * Element text; stays null until characters or setValue supplies some, and endElement turns
	 * null into "" so a parsed empty element reads as empty text rather than missing.
	 */
	private String value;
	private boolean zeus_ValueSet;
	/**
	 * DOCTYPE that marshal writes after the XML declaration; "" means none, and startDTD and
	 * setDocType both fill it.
	 */
	private String docTypeString;
	private String outputEncoding;
	/**
	 * Node that SAX callbacks forward to; unmarshal points it at this instance, so events are
	 * handled here unless another node is installed.
	 */
	private Unmarshallable zeus_currentUNode;
	private Unmarshallable zeus_parentUNode;
	/**
	 * Set on the first matching start tag, so a later min-cache-size start event at this level is
	 * not taken as this element again.
	 */
	private boolean zeus_thisNodeHandled = false;
	/**
	 * Set by startDTD when a root element name is given; error and fatalError read it when
	 * validation is on.
	 */
	private boolean hasDTD;
	private boolean validate;
	/**
	 * Prefix-to-URI pairs seen while parsing, written back as xmlns attributes; the empty prefix
	 * stands for the default namespace.
	 */
	private java.util.Map namespaceMappings;
	private static org.xml.sax.EntityResolver entityResolver;
	private static org.xml.sax.ErrorHandler errorHandler;
	private static MinCacheSizeImpl prototype = null;

	public static void setPrototype(MinCacheSizeImpl prototype) {
		MinCacheSizeImpl.prototype = prototype;
	}

	public static MinCacheSizeImpl newInstance() {

		try {
			if (prototype != null) {
				// Object.clone makes a shallow copy. The copy gets its own namespace map and a reset
				// handled flag, and starts with the prototype's value, DOCTYPE and other flags.
				MinCacheSizeImpl copy = (MinCacheSizeImpl) prototype.clone();
				copy.namespaceMappings = new java.util.HashMap(copy.namespaceMappings);
				copy.zeus_thisNodeHandled = false;
				return copy;
			} else {
				return new MinCacheSizeImpl();
			}
		} catch (CloneNotSupportedException e) {
			// should never get here
			return null;
		}
	}

	/**
	 * Defaults: no value, empty DOCTYPE, no validation and an empty namespace map, so marshal
	 * writes no DOCTYPE and no xmlns attributes.
	 */
	public MinCacheSizeImpl() {
		zeus_ValueSet = false;
		docTypeString = "";
		hasDTD = false;
		validate = false;
		namespaceMappings = new java.util.HashMap();
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
		zeus_ValueSet = true;
	}

	/**
	 * Builds the DOCTYPE through startDTD, so a null or empty root name clears it; the
	 * SAXException startDTD declares is ignored.
	 */
	public void setDocType(String rootNode, String publicID, String systemID) {
		try {
			startDTD(rootNode, publicID, systemID);
		} catch (org.xml.sax.SAXException e) {
		}
	}

	public void setOutputEncoding(String enc) {
		outputEncoding = enc;
	}

	/**
	 * The writer made here is closed by marshal(Writer), which closes the file stream too; an
	 * unknown encoding name fails with an IOException before any XML is written.
	 */
	public void marshal(File file) throws IOException {
		this.marshal(new OutputStreamWriter(new FileOutputStream(file), outputEncoding != null ? outputEncoding : "UTF-8"));
	}

	public void marshal(OutputStream out) throws IOException {
		this.marshal(new OutputStreamWriter(out, outputEncoding != null ? outputEncoding : "UTF-8"));
	}

	/**
	 * Example with no encoding, no DOCTYPE and value "5": a declaration naming UTF-8, a blank
	 * line, an empty DOCTYPE line, then <min-cache-size>5</min-cache-size>. The writer is closed
	 * at the end.
	 */
	public void marshal(Writer out) throws IOException {
		out.write("<?xml version=\"1.0\" ");
		if (outputEncoding != null) {
			out.write("encoding=\"");
			out.write(outputEncoding);
			out.write("\"?>\n\n");
		} else {
			out.write("encoding=\"UTF-8\"?>\n\n");
		}
		out.write(docTypeString);
		out.write("\n");
		writeXMLRepresentation(out, "");
		out.flush();
		out.close();
	}

	/**
	 * Each namespace adds an xmlns attribute followed by a line break and padding; a null value
	 * gives a self-closing tag.
	 */
	protected void writeXMLRepresentation(Writer out, String indent) throws IOException {
		out.write(indent);
		out.write("<min-cache-size");
		// Namespace Info
		Iterator namespaces = namespaceMappings.keySet().iterator();
		while (namespaces.hasNext()) {
			String nameSpaceName = (String) namespaces.next();
			String nameSpaceURI = (String) namespaceMappings.get(nameSpaceName);
			out.write(" xmlns");
			if (nameSpaceName.trim().equals("") == false) {
				out.write(":");
				out.write(nameSpaceName);
			}
			out.write("=\"");
			out.write(nameSpaceURI);
			out.write("\"\n        ");
		}
		// Null differs from "": an empty value still writes an open and a close tag.
		if (getValue() != null) {
			out.write(">");
			out.write(escapeTextValue(getValue()));
			out.write("</min-cache-size>\n");
		} else {
			out.write("/>\n");
		}
	}

	private String escapeAttributeValue(String val) {
		String newVal = val;
		for (int i = 0; i < newVal.length(); i++) {
			char charAt = newVal.charAt(i);
			if (charAt == '"') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&quot;").append(newVal.substring(i + 1))
						.toString();
			} else if (charAt == '&') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&amp;").append(newVal.substring(i + 1))
						.toString();
			} else if (charAt == '<') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&lt;").append(newVal.substring(i + 1))
						.toString();
			}
		}
		return newVal;
	}

	private String escapeTextValue(String val) {
		String newVal = val;
		// After a replacement the index moves on inside the inserted entity, and the entities hold
		// no special character after their first one, so nothing is replaced twice. Example:
		// "a<b>" becomes "a&lt;b&gt;".
		for (int i = 0; i < newVal.length(); i++) {
			char charAt = newVal.charAt(i);
			if (charAt == '&') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&amp;").append(newVal.substring(i + 1))
						.toString();
			} else if (charAt == '<') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&lt;").append(newVal.substring(i + 1))
						.toString();
			} else if (charAt == '>') {
				newVal = new StringBuffer().append(newVal.substring(0, i)).append("&gt;").append(newVal.substring(i + 1))
						.toString();
			}
		}
		return newVal;
	}

	/**
	 * Kept in a static field, so the resolver applies to every later unmarshal call of this class.
	 */
	public static void setEntityResolver(org.xml.sax.EntityResolver entityResolver) {
		MinCacheSizeImpl.entityResolver = entityResolver;
	}

	/**
	 * Static like the resolver; error and fatalError call it except when validation is on and no
	 * DOCTYPE was seen.
	 */
	public static void setErrorHandler(org.xml.sax.ErrorHandler errorHandler) {
		MinCacheSizeImpl.errorHandler = errorHandler;
	}

	/**
	 * Reads the file with the platform default charset through FileReader and closes it even when
	 * parsing fails.
	 */
	public static MinCacheSize unmarshal(java.io.File in) throws IOException {
		java.io.FileReader reader = new java.io.FileReader(in);
		try {
			return MinCacheSizeImpl.unmarshal(reader);
		} finally {
			reader.close();
		}
	}

	public static MinCacheSize unmarshal(java.io.File in, boolean newValidate) throws IOException {
		java.io.FileReader reader = new java.io.FileReader(in);
		try {
			return MinCacheSizeImpl.unmarshal(reader, newValidate);
		} finally {
			reader.close();
		}
	}

	/**
	 * The reader decodes with the platform default charset, so the document's own encoding
	 * declaration does not change how bytes are read.
	 */
	public static MinCacheSize unmarshal(java.io.InputStream in) throws IOException {
		return MinCacheSizeImpl.unmarshal(new java.io.InputStreamReader(in));
	}

	public static MinCacheSize unmarshal(java.io.InputStream in, boolean newValidate) throws IOException {
		return MinCacheSizeImpl.unmarshal(new java.io.InputStreamReader(in), newValidate);
	}

	public static MinCacheSize unmarshal(java.io.Reader in) throws IOException {
		return MinCacheSizeImpl.unmarshal(in, false);
	}

	/**
	 * Every other unmarshal overload ends here; the returned object is filled by its own SAX
	 * callbacks while reader.parse runs.
	 */
	public static MinCacheSize unmarshal(java.io.Reader in, boolean newValidate) throws IOException {
		MinCacheSizeImpl impl = MinCacheSizeImpl.newInstance();
		impl.setValidating(newValidate);
		// Set the UNodes for SAX event handling
		impl.setCurrentUNode(impl);
		impl.setParentUNode(null);
		XMLReader reader = null;
		// The parser class comes from the org.xml.sax.driver system property, with the Xerces
		// parser as default; failure to load it becomes an IOException.
		String readerName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
		try {
			reader = XMLReaderFactory.createXMLReader(readerName);
			if (MinCacheSizeImpl.entityResolver != null) {
				reader.setEntityResolver(MinCacheSizeImpl.entityResolver);
			}
			reader.setErrorHandler(impl);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", impl);
			reader.setContentHandler(impl);
		} catch (SAXException e) {
			throw new IOException(new StringBuffer().append("Could not load XML parser: ").append(e.getMessage())
					.toString());
		}
		try {
			// do not expand external entities from the input document
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException e) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
		}
		// A Xerces-specific feature; the failure is ignored so parsers that do not know it still
		// run.
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
		}
		InputSource source = new InputSource(in);
		try {
			// Unlike the three features above, a failure to set these aborts the parse with an
			// IOException.
			reader.setFeature("http://xml.org/sax/features/validation", new Boolean(newValidate));
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			reader.parse(source);
		} catch (SAXException e) {
			throw new IOException(new StringBuffer().append("Error parsing XML document: ").append(e.getMessage())
					.toString());
		}
		return (MinCacheSize) impl;
	}

	public Unmarshallable getParentUNode() {
		return zeus_parentUNode;
	}

	public void setParentUNode(Unmarshallable parent) {
		zeus_parentUNode = parent;
	}

	public Unmarshallable getCurrentUNode() {
		return zeus_currentUNode;
	}

	public void setCurrentUNode(Unmarshallable current) {
		zeus_currentUNode = current;
	}

	public void setValidating(boolean newValidate) {
		validate = newValidate;
	}

	public void startDocument() throws SAXException {
	}

	public void setDocumentLocator(org.xml.sax.Locator locator) {
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException {
		namespaceMappings.put(prefix, uri);
	}

	/**
	 * Forwards to the current node when that is another one; otherwise the first min-cache-size
	 * start tag is marked handled and other element names are ignored.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) throws SAXException {
		Unmarshallable currentUNode = getCurrentUNode();
		if (currentUNode != this) {
			currentUNode.startElement(namespaceURI, localName, qName, attrs);
			return;
		}
		if (localName.equals("min-cache-size") && (zeus_thisNodeHandled == false)) {
			for (int i = 0, length = attrs.getLength(); i < length; i++) {
				String attrLocalName = attrs.getLocalName(i);
				String attrValue = attrs.getValue(i);
			}
			zeus_thisNodeHandled = true;
			return;
		}
	}

	/**
	 * Example: <min-cache-size/> causes no characters call, so value goes from null to "" here;
	 * control then passes back to the parent node, if any.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		Unmarshallable currentUNode = getCurrentUNode();
		if (currentUNode != this) {
			currentUNode.endElement(namespaceURI, localName, qName);
			return;
		}
		if (value == null) {
			value = "";
		}
		Unmarshallable parentUNode = getCurrentUNode().getParentUNode();
		if (parentUNode != null) {
			parentUNode.setCurrentUNode(parentUNode);
		}

	}

	/**
	 * SAX may split one text run over several calls, so the chunks are joined; e.g. "1" then "0"
	 * gives "10".
	 */
	public void characters(char[] ch, int start, int length) throws SAXException {
		Unmarshallable currentUNode = getCurrentUNode();
		if (currentUNode != this) {
			currentUNode.characters(ch, start, length);

			return;
		}
		String text = new String(ch, start, length);
		if (value == null) {
			value = text;
		} else {
			value = new StringBuffer(value).append(text).toString();
		}
	}

	public void comment(char[] ch, int start, int length) throws SAXException {
		// empty no-op
	}

	public void warning(SAXParseException err) throws SAXException {
		if (MinCacheSizeImpl.errorHandler != null) {
			MinCacheSizeImpl.errorHandler.warning(err);
		}
	}

	public void error(SAXParseException err) throws SAXException {
		// With validation on and no DOCTYPE in the input, any error is replaced by this fixed
		// message and stops the parse. Otherwise it goes to the static handler; if none is set it
		// stops a validating parse and is dropped otherwise.
		if (validate && (!hasDTD)) {
			throw new SAXException(
					"Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
		} else {
			if (MinCacheSizeImpl.errorHandler != null) {
				MinCacheSizeImpl.errorHandler.error(err);
			} else if (validate) {
				throw err;
			}
		}
	}

	/**
	 * Same missing-DTD check as error; otherwise the fault only goes to the static handler, and
	 * nothing is thrown here when none is set.
	 */
	public void fatalError(SAXParseException err) throws SAXException {
		if (validate && (!hasDTD)) {
			throw new SAXException(
					"Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
		} else {
			if (MinCacheSizeImpl.errorHandler != null) {
				MinCacheSizeImpl.errorHandler.fatalError(err);
			}
		}
	}

	/**
	 * Example: root "r" with system ID "s.dtd" gives <!DOCTYPE r SYSTEM "s.dtd">; adding public ID
	 * "p" gives <!DOCTYPE r PUBLIC "p" "s.dtd">, without the SYSTEM keyword.
	 */
	public void startDTD(String rootElement, String publicID, String systemID) throws SAXException {
		if ((rootElement == null) || (rootElement.equals(""))) {
			docTypeString = "";
			return;
		}
		hasDTD = true;
		StringBuffer DOCTYPE = new StringBuffer();
		boolean hasExternalID = false;
		DOCTYPE.append("<!DOCTYPE ").append(rootElement);
		if ((publicID != null) && (!publicID.equals(""))) {
			DOCTYPE.append(" PUBLIC \"").append(publicID).append("\"");
			hasExternalID = true;
		}
		if ((systemID != null) && (!systemID.equals(""))) {
			if (!hasExternalID) {
				DOCTYPE.append(" SYSTEM");
			}
			DOCTYPE.append(" \"").append(systemID).append("\"");
		}
		DOCTYPE.append(">");
		docTypeString = DOCTYPE.toString();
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
