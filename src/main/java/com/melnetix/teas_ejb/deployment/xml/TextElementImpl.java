package com.melnetix.teas_ejb.deployment.xml;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * Shared base of the binding's element classes written by hand: it holds the element's text, hands
 * SAX events to the child being read, and writes the element back. Elements with children override
 * newChild and writeChildren; a plain text element only names its tag.
 */
public class TextElementImpl extends DefaultHandler implements Unmarshallable, LexicalHandler {

	private final String xmlName;
	private String value;
	private String docTypeString = "";
	private String outputEncoding;
	private Unmarshallable currentUNode;
	private Unmarshallable parentUNode;
	private boolean thisNodeHandled = false;
	/** Depth inside child elements this node does not know; their events are skipped. */
	private int skipped = 0;

	public TextElementImpl(String xmlName) {
		this.xmlName = xmlName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setDocType(String rootName, String publicId, String systemId) {
		try {
			startDTD(rootName, publicId, systemId);
		} catch (SAXException e) {
			// ignore
		}
	}

	public void setOutputEncoding(String encoding) {
		outputEncoding = encoding;
	}

	public void marshal(File output) throws IOException {
		marshal(new OutputStreamWriter(new FileOutputStream(output), outputEncoding == null ? "UTF-8" : outputEncoding));
	}

	public void marshal(OutputStream output) throws IOException {
		marshal(new OutputStreamWriter(output, outputEncoding == null ? "UTF-8" : outputEncoding));
	}

	/**
	 * Writes the declaration, the DOCTYPE line and the element, then closes the writer.
	 */
	public void marshal(Writer output) throws IOException {
		try {
			output.write("<?xml version=\"1.0\" encoding=\"");
			output.write(outputEncoding == null ? "UTF-8" : outputEncoding);
			output.write("\"?>\n\n");
			output.write(docTypeString);
			output.write("\n");
			writeXMLRepresentation(output, "");
			output.flush();
		} finally {
			output.close();
		}
	}

	/**
	 * A text element is written on one line (self-closing when it has no value); an element with
	 * children gets them two spaces deeper.
	 */
	protected void writeXMLRepresentation(Writer w, String indent) throws IOException {
		w.write(indent);
		w.write("<" + xmlName);
		if (hasChildren()) {
			w.write(">\n");
			writeChildren(w, indent + "  ");
			w.write(indent);
		} else if (value == null) {
			w.write("/>\n");
			return;
		} else {
			w.write(">" + value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"));
		}
		w.write("</" + xmlName + ">\n");
	}

	/** True for an element made of child elements rather than text. */
	protected boolean hasChildren() {
		return false;
	}

	protected void writeChildren(Writer w, String indent) throws IOException {
	}

	/**
	 * Returns a new node for the child element localName and keeps it, or null to skip the element.
	 */
	protected Unmarshallable newChild(String localName) {
		return null;
	}

	/** Writes a child that is one of these base nodes, if set. */
	protected static void writeChild(Object child, Writer w, String indent) throws IOException {
		if (child != null) {
			((TextElementImpl) child).writeXMLRepresentation(w, indent);
		}
	}

	/** Parses the whole input into root, which is its own current node and has no parent. */
	protected static void parse(TextElementImpl root, Reader input, boolean validate) throws IOException {
		root.setCurrentUNode(root);
		root.setParentUNode(null);
		try {
			XMLReader reader = XMLReaderFactory.createXMLReader(
					System.getProperty("org.xml.sax.driver", "org.apache.xerces.parsers.SAXParser"));
			reader.setErrorHandler(root);
			reader.setProperty("http://xml.org/sax/properties/lexical-handler", root);
			reader.setContentHandler(root);
			reader.setFeature("http://xml.org/sax/features/validation", validate);
			reader.setFeature("http://xml.org/sax/features/namespaces", true);
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			if (!validate) {
				reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			}
			reader.parse(new InputSource(input));
		} catch (SAXException e) {
			throw new IOException("Error parsing XML document: " + e.getMessage());
		}
	}

	/** With validation on, a parse error ends the parse. */
	public void error(org.xml.sax.SAXParseException e) throws SAXException {
		throw e;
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

	/**
	 * Forwards to the child being read; otherwise takes its own first start tag, or makes the child
	 * node current and gives it its start tag.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attrs) throws SAXException {
		Unmarshallable node = getCurrentUNode();
		if (node != this) {
			node.startElement(uri, localName, qName, attrs);
			return;
		}
		if (skipped == 0 && localName.equals(xmlName) && !thisNodeHandled) {
			thisNodeHandled = true;
			return;
		}
		Unmarshallable child = skipped == 0 ? newChild(localName) : null;
		if (child == null) {
			skipped++;
			return;
		}
		child.setParentUNode(this);
		child.setCurrentUNode(child);
		setCurrentUNode(child);
		child.startElement(uri, localName, qName, attrs);
	}

	/**
	 * Forwards to the child being read; on its own end tag hands control back to the parent.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Unmarshallable node = getCurrentUNode();
		if (node != this) {
			node.endElement(uri, localName, qName);
			return;
		}
		if (skipped > 0) {
			skipped--;
			return;
		}
		if (value == null && !hasChildren()) {
			value = "";
		}
		if (parentUNode != null) {
			parentUNode.setCurrentUNode(parentUNode);
		}
	}

	/** Joins the text pieces of this element; text of an element with children is not kept. */
	public void characters(char[] ch, int start, int length) throws SAXException {
		Unmarshallable node = getCurrentUNode();
		if (node != this) {
			node.characters(ch, start, length);
			return;
		}
		if (skipped == 0 && !hasChildren()) {
			value = (value == null ? "" : value) + new String(ch, start, length);
		}
	}

	public void startDTD(String rootElement, String publicId, String systemId) throws SAXException {
		if (rootElement == null || rootElement.equals("")) {
			docTypeString = "";
			return;
		}
		StringBuffer doctype = new StringBuffer("<!DOCTYPE ").append(rootElement);
		if (publicId != null && !publicId.equals("")) {
			doctype.append(" PUBLIC \"").append(publicId).append("\"");
		} else if (systemId != null && !systemId.equals("")) {
			doctype.append(" SYSTEM");
		}
		if (systemId != null && !systemId.equals("")) {
			doctype.append(" \"").append(systemId).append("\"");
		}
		docTypeString = doctype.append(">").toString();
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

	public void comment(char[] ch, int start, int length) throws SAXException {
	}
}
