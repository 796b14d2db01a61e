package com.melnetix.metadata;

import com.melnetix.deployment.DeploymentException;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * DOM helpers shared by the descriptor classes.
 */
public abstract class MetaData {

	/**
	 * The direct child elements with the given tag; none for a null element.
	 */
	public static Iterator getChildrenByTagName(Element element, String tagName) {
		ArrayList result = new ArrayList();
		if (element != null) {
			NodeList children = element.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node child = children.item(i);
				if (child.getNodeType() == Node.ELEMENT_NODE
						&& ((Element) child).getTagName().equals(tagName))
					result.add(child);
			}
		}
		return result.iterator();
	}

	/**
	 * The one direct child with the given tag; none or more than one is an error.
	 */
	public static Element getUniqueChild(Element element, String tagName) throws DeploymentException {
		Iterator children = getChildrenByTagName(element, tagName);
		if (!children.hasNext())
			throw new DeploymentException("expected one " + tagName + " tag");
		Element child = (Element) children.next();
		if (children.hasNext())
			throw new DeploymentException("expected only one " + tagName + " tag");
		return child;
	}

	/**
	 * The one direct child with the given tag, or null when there is none.
	 */
	public static Element getOptionalChild(Element element, String tagName) throws DeploymentException {
		if (!getChildrenByTagName(element, tagName).hasNext())
			return null;
		return getUniqueChild(element, tagName);
	}

	/**
	 * The text of an element, trimmed; null for a null element.
	 */
	public static String getElementContent(Element element) {
		if (element == null)
			return null;
		StringBuffer result = new StringBuffer();
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE)
				result.append(child.getNodeValue());
		}
		return result.toString().trim();
	}
}
