/*
 * Contract for objects that fill their own state from a DOM element.
 */
package com.melnetix.metadata;

import org.w3c.dom.Element;

public interface XmlLoadable {
	public void importXml(Element element) throws Exception;
}
