package com.melnetix.teas_ejb.deployment.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A node of the descriptor binding that takes SAX events while it is the current node of a parse.
 */
public interface Unmarshallable {

	public void setParentUNode(Unmarshallable parentUNode);

	public Unmarshallable getParentUNode();

	public void setCurrentUNode(Unmarshallable currentUNode);

	public Unmarshallable getCurrentUNode();

	public void startElement(String namespaceURI, String localName, String qName, Attributes attrs)
			throws SAXException;

	public void endElement(String namespaceURI, String localName, String qName) throws SAXException;

	public void characters(char[] ch, int start, int length) throws SAXException;
}
