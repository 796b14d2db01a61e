package com.melnetix.jms.deployment.xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * A node of the JMS XML binding that SAX events are handed to while it is the current node.
 */
public interface Unmarshallable
{
    public Unmarshallable getParentUNode();

    public void setParentUNode(Unmarshallable parent);

    public Unmarshallable getCurrentUNode();

    public void setCurrentUNode(Unmarshallable current);

    public void setValidating(boolean validating);

    public void startElement(String namespaceURI, String localName, String qName, Attributes attributes)
        throws SAXException;

    public void endElement(String namespaceURI, String localName, String qName)
        throws SAXException;

    public void characters(char ch[], int start, int length)
        throws SAXException;
}
