/*
 * Stores the text of a single min-pool-size XML element and moves it between XML and object form.
 * Reading goes through the static unmarshal overloads, which all reach unmarshal(Reader, boolean):
 * it takes an instance from newInstance, installs it as handler for content, errors and lexical
 * events, and lets the parse fill the value, namespace map and DOCTYPE. Writing goes through the
 * marshal overloads, which all reach marshal(Writer). Resolver, error handler and prototype live
 * in static fields and apply to every instance.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class MinPoolSizeImpl extends org.xml.sax.helpers.DefaultHandler implements Cloneable, Unmarshallable,
		org.xml.sax.ext.LexicalHandler, MinPoolSize {

	/**
	 * Collected element text; null means nothing was read or set, and endElement replaces null
	 * with "" once the element closes.
	 */
	private java.lang.String value;
	private boolean zeus_ValueSet;
	/**
	 * Written by marshal between the XML declaration and the element; "" writes only an empty
	 * line.
	 */
	private java.lang.String docTypeString;
	/**
	 * Encoding used both for the writer and in the declaration; null falls back to UTF-8.
	 */
	private java.lang.String outputEncoding;
	/**
	 * Target of forwarded SAX events; equal to this instance during a top-level unmarshal, in
	 * which case the events are processed here.
	 */
	private Unmarshallable zeus_currentUNode;
	private Unmarshallable zeus_parentUNode;
	/**
	 * Guards startElement so only the first min-pool-size start tag reaching this node marks it
	 * handled; newInstance clears it on every clone.
	 */
	private boolean zeus_thisNodeHandled = false;
	/**
	 * True once startDTD sees a root element name; under validation, error and fatalError reject
	 * the parse while it is false.
	 */
	private boolean hasDTD;
	private boolean validate;
	/**
	 * Namespaces declared in the parsed input, keyed by prefix, and replayed by
	 * writeXMLRepresentation as xmlns attributes.
	 */
	private java.util.Map namespaceMappings;
	private static org.xml.sax.EntityResolver entityResolver;
	private static org.xml.sax.ErrorHandler errorHandler;
	/**
	 * Null means newInstance builds fresh objects; otherwise it hands out clones of this instance.
	 */
	private static MinPoolSizeImpl prototype = null;

	public static void setPrototype(MinPoolSizeImpl newPrototype) {
		prototype = newPrototype;
	}

	public static MinPoolSizeImpl newInstance() {
		try {
			if (prototype != null) {
				// The copy gets its own namespace map holding the prototype's mappings and a reset
				// handled flag, and starts with its value, DOCTYPE and other flags.
				MinPoolSizeImpl copy = (MinPoolSizeImpl) prototype.clone();
				copy.namespaceMappings = new java.util.HashMap(prototype.namespaceMappings);
				copy.zeus_thisNodeHandled = false;
				return copy;
			} else {
				return new MinPoolSizeImpl();
			}
		} catch (CloneNotSupportedException e) {
			// should never get here unless clone is changed
			return null;
		}
	}

	public MinPoolSizeImpl() {
		zeus_ValueSet = false;
		docTypeString = "";
		hasDTD = false;
		validate = false;
		namespaceMappings = new java.util.HashMap();
	}

	public java.lang.String getValue() {
		return value;
	}

	public void setValue(java.lang.String newValue) {
		value = newValue;
		zeus_ValueSet = true;
	}

	/**
	 * Delegates to startDTD, so the same DOCTYPE format and the same clearing on a null or empty
	 * root apply.
	 */
	public void setDocType(String rootNode, String publicID, String systemID) {
		try {
			startDTD(rootNode, publicID, systemID);
		} catch (org.xml.sax.SAXException e) {
			// ignore
		}
	}

	public void setOutputEncoding(String enc) {
		outputEncoding = enc;
	}

	/**
	 * Unlike the stream overload, this one opens the file itself and closes it in finally, also
	 * when writing fails.
	 */
	public void marshal(java.io.File output) throws java.io.IOException {
		java.io.FileOutputStream stream = new java.io.FileOutputStream(output);
		try {
			marshal(new java.io.OutputStreamWriter(stream, outputEncoding != null ? outputEncoding : "UTF-8"));
		} finally {
			stream.close();
		}
	}

	/**
	 * marshal(Writer) closes the writer it gets and with it the caller's stream.
	 */
	public void marshal(java.io.OutputStream output) throws java.io.IOException {
		marshal(new java.io.OutputStreamWriter(output, outputEncoding != null ? outputEncoding : "UTF-8"));
	}

	/**
	 * For encoding "ISO-8859-1", value "3" and no DOCTYPE it writes the declaration with that
	 * encoding, a blank line, an empty line and <min-pool-size>3</min-pool-size>, then flushes and
	 * closes the writer.
	 */
	public void marshal(java.io.Writer output) throws java.io.IOException {
		output.write("<?xml version=\"1.0\" ");
		if (outputEncoding != null) {
			output.write("encoding=\"");
			output.write(outputEncoding);
			output.write("\"?>\n\n");
		} else {
			output.write("encoding=\"UTF-8\"?>\n\n");
		}
		output.write(docTypeString);
		output.write("\n");
		writeXMLRepresentation(output, "");
		output.flush();
		output.close();
	}

	/**
	 * Namespaces come out as attributes on the start tag, each followed by a newline and eight
	 * spaces; with no value the tag closes itself.
	 */
	protected void writeXMLRepresentation(java.io.Writer output, String indent) throws java.io.IOException {
		output.write(indent);
		output.write("<min-pool-size");
		// Namespace Info
		Iterator namespaces = namespaceMappings.keySet().iterator();
		while (namespaces.hasNext()) {
			String nameSpaceName = (String) namespaces.next();
			String nameSpaceURI = (String) namespaceMappings.get(nameSpaceName);
			output.write(" xmlns");
			if (nameSpaceName.trim().equals("") == false) {
				output.write(":");
				output.write(nameSpaceName);
			}
			output.write("=\"");
			output.write(nameSpaceURI);
			output.write("\"\n        ");
		}
		// An empty string is not null, so it still gives <min-pool-size></min-pool-size>.
		if (getValue() != null) {
			output.write(">");
			output.write(escapeTextValue(getValue()));
			output.write("</min-pool-size>\n");
		} else {
			output.write("/>\n");
		}
	}

	/**
	 * Escapes the three characters that matter in a double-quoted attribute value with the same
	 * single-pass method as escapeTextValue.
	 */
	private String escapeAttributeValue(String val) {
		String newVal = val;
		for (int i = 0; i < newVal.length(); ++i) {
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
		// The index moves on past the leading ampersand of each inserted entity, and the rest of
		// an entity holds no special characters, so nothing is replaced twice. Example: "1<2"
		// becomes "1&lt;2".
		for (int i = 0; i < newVal.length(); ++i) {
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
	 * Stored statically, so it is used by every later unmarshal call of this class until replaced.
	 */
	public static void setEntityResolver(org.xml.sax.EntityResolver useValue) {
		entityResolver = useValue;
	}

	/**
	 * Also static; warning, error and fatalError pass parse problems to it except when validation
	 * is on and no DOCTYPE was seen.
	 */
	public static void setErrorHandler(org.xml.sax.ErrorHandler useValue) {
		errorHandler = useValue;
	}

	/**
	 * FileReader decodes with the platform default charset; the finally block closes it whether
	 * parsing succeeds or not.
	 */
	public static MinPoolSize unmarshal(java.io.File input) throws java.io.IOException {
		java.io.FileReader fileReader = new java.io.FileReader(input);
		try {
			return unmarshal(fileReader);
		} finally {
			fileReader.close();
		}
	}

	public static MinPoolSize unmarshal(java.io.File input, boolean validate) throws java.io.IOException {
		java.io.FileReader fileReader = new java.io.FileReader(input);
		try {
			return unmarshal(fileReader, validate);
		} finally {
			fileReader.close();
		}
	}

	/**
	 * Characters are decoded with the platform default charset, not the encoding named in the
	 * document.
	 */
	public static MinPoolSize unmarshal(java.io.InputStream input) throws java.io.IOException {
		return unmarshal(new java.io.InputStreamReader(input));
	}

	public static MinPoolSize unmarshal(java.io.InputStream input, boolean validate) throws java.io.IOException {
		return unmarshal(new java.io.InputStreamReader(input), validate);
	}

	public static MinPoolSize unmarshal(java.io.Reader input) throws java.io.IOException {
		return unmarshal(input, false);
	}

	/**
	 * All other unmarshal overloads funnel into this one; the instance it returns was filled by
	 * its own callbacks during reader.parse.
	 */
	public static MinPoolSize unmarshal(java.io.Reader input, boolean validate) throws java.io.IOException {
		MinPoolSizeImpl returnValue = newInstance();
		returnValue.setValidating(validate);
		// Set the UNodes for SAX event handling
		returnValue.setCurrentUNode(returnValue);
		// No parent, so when this element closes, endElement passes control to nobody.
		returnValue.setParentUNode(null);
		XMLReader reader = null;
		// Uses the org.xml.sax.driver system property to pick the parser class, with the Xerces
		// parser as fallback.
		String readerName = System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser");
		try {
			reader = XMLReaderFactory.createXMLReader(readerName);
			if (entityResolver != null) {
				reader.setEntityResolver(entityResolver);
			}
			reader.setErrorHandler(returnValue);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", returnValue);
			reader.setContentHandler(returnValue);
		} catch (org.xml.sax.SAXException e) {
			throw new java.io.IOException(new StringBuffer().append("Could not load XML parser: ").append(e.getMessage())
					.toString());
		}
		try {
			// do not expand external entities from the input document
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (org.xml.sax.SAXException e) {
		}
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (org.xml.sax.SAXException e) {
		}
		// Specific to Xerces; parsers that reject it still run because the exception is swallowed.
		try {
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (org.xml.sax.SAXException e) {
		}
		InputSource source = new InputSource(input);
		try {
			// A failure to set these three features, or a parse failure, becomes an IOException
			// carrying only the message.
			reader.setFeature("http://xml.org/sax/features/validation", new Boolean(validate));
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false);
			reader.parse(source);
		} catch (org.xml.sax.SAXException e) {
			throw new java.io.IOException(new StringBuffer().append("Error parsing XML document: ").append(e.getMessage())
					.toString());
		}
		return (MinPoolSize) returnValue;
	}

	public Unmarshallable getParentUNode() {
		return zeus_parentUNode;
	}

	public void setParentUNode(Unmarshallable newParentUNode) {
		zeus_parentUNode = newParentUNode;
	}

	public Unmarshallable getCurrentUNode() {
		return zeus_currentUNode;
	}

	public void setCurrentUNode(Unmarshallable newCurrentUNode) {
		zeus_currentUNode = newCurrentUNode;
	}

	public void setValidating(boolean useValue) {
		validate = useValue;
	}

	public void startDocument() throws org.xml.sax.SAXException {
	}

	public void setDocumentLocator(org.xml.sax.Locator locator) {
	}

	/**
	 * A prefix declared again overwrites the earlier URI in the map.
	 */
	public void startPrefixMapping(String prefix, String uri) throws org.xml.sax.SAXException {
		namespaceMappings.put(prefix, uri);
	}

	/**
	 * Events meant for another node go there; here the first min-pool-size start tag marks this
	 * node handled and anything else is ignored.
	 */
	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
			throws org.xml.sax.SAXException {
		Unmarshallable currentUNode = getCurrentUNode();
		if (currentUNode != this) {
			currentUNode.startElement(namespaceURI, localName, qName, attrs);
			return;
		}
		if (localName.equals("min-pool-size") && (zeus_thisNodeHandled == false)) {
			for (int i = 0, length = attrs.getLength(); i < length; ++i) {
				String attrLocalName = attrs.getLocalName(i);
				String attrValue = attrs.getValue(i);
			}
			zeus_thisNodeHandled = true;
			return;
		}
	}

	/**
	 * Example: for <min-pool-size></min-pool-size> no text arrives, so value becomes ""; then the
	 * parent, if set, becomes current again.
	 */
	public void endElement(String namespaceURI, String localName, String qName) throws org.xml.sax.SAXException {
		Unmarshallable currentUNode = getCurrentUNode();
		if (currentUNode != this) {
			currentUNode.endElement(namespaceURI, localName, qName);
			return;
		}
		if (value == null) {
			value = new String();
		}
		Unmarshallable parentUNode = getCurrentUNode().getParentUNode();
		if (parentUNode != null) {
			parentUNode.setCurrentUNode(parentUNode);
		}

	}

	/**
	 * Text can arrive in several pieces, which are appended in order; e.g. "2" and "5" give value
	 * "25".
	 */
	public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException {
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

	public void comment(char[] ch, int start, int length) throws org.xml.sax.SAXException {
		// empty no-op
	}

	public void warning(SAXParseException err) throws org.xml.sax.SAXException {
		if (errorHandler != null) {
			errorHandler.warning(err);
		}
	}

	public void error(SAXParseException err) throws org.xml.sax.SAXException {
		// With validation on and no DOCTYPE in the input, an error becomes this fixed exception
		// and ends the parse. Otherwise it is forwarded to the static handler; if none is set it
		// ends a validating parse and is dropped otherwise.
		if (validate == true && hasDTD == false) {
			throw new org.xml.sax.SAXException(
					"Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
		} else {
			if (errorHandler != null) {
				errorHandler.error(err);
			} else if (validate) {
				throw err;
			}
		}
	}

	/**
	 * Same DOCTYPE check as error; past that the fault goes only to the static handler, and with
	 * none set this method returns without throwing.
	 */
	public void fatalError(SAXParseException err) throws org.xml.sax.SAXException {
		if (validate == true && hasDTD == false) {
			throw new org.xml.sax.SAXException(
					"Validation is turned on, but no DTD has been specified in the input XML document. Please supply a DTD through a DOCTYPE reference.");
		} else {
			if (errorHandler != null) {
				errorHandler.fatalError(err);
			}
		}
	}

	/**
	 * Example: root "r", public ID "p" and no system ID give <!DOCTYPE r PUBLIC "p">; root "r"
	 * with only system ID "s.dtd" gives <!DOCTYPE r SYSTEM "s.dtd">.
	 */
	public void startDTD(String rootElement, String publicID, String systemID) throws org.xml.sax.SAXException {
		if (rootElement == null || rootElement.equals("")) {
			docTypeString = "";
			return;
		}
		hasDTD = true;
		StringBuffer DOCTYPE = new StringBuffer();
		boolean hasExternalID = false;
		DOCTYPE.append("<!DOCTYPE ").append(rootElement);
		if (publicID != null && !publicID.equals("")) {
			DOCTYPE.append(" PUBLIC \"").append(publicID).append("\"");
			hasExternalID = true;
		}
		if (systemID != null && !systemID.equals("")) {
			if (hasExternalID == false) {
				DOCTYPE.append(" SYSTEM");
			}
			DOCTYPE.append(" \"").append(systemID).append("\"");
		}
		DOCTYPE.append(">");
		docTypeString = DOCTYPE.toString();
	}

	public void endDTD() throws org.xml.sax.SAXException {
	}

	public void startEntity(String name) throws org.xml.sax.SAXException {
	}

	public void endEntity(String name) throws org.xml.sax.SAXException {
	}

	public void startCDATA() throws org.xml.sax.SAXException {
	}

	public void endCDATA() throws org.xml.sax.SAXException {
	}
}
