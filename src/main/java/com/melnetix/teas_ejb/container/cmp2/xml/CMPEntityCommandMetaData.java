/*
 * Reads an entity-command element into its name attribute and a map from each attribute child's
 * name attribute to its trimmed text.
 */
package com.melnetix.teas_ejb.container.cmp2.xml;

import java.util.List;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * The entity-command of a CMP 2.x entity: its name and its attribute elements.
 */
public class CMPEntityCommandMetaData {

	private String commandName;
	private Properties attributes = new Properties();

	CMPEntityCommandMetaData(Element e) {
		commandName = e.getAttribute("name");
		List l = CMPApplicationMetaData.children(e, "attribute");
		for (int i = 0; i < l.size(); i++) {
			Element a = (Element) l.get(i);
			// A repeated attribute name keeps its last value; getAttribute gives null for a name
			// never read.
			attributes.setProperty(a.getAttribute("name"), a.getTextContent().trim());
		}
	}

	public String getCommandName() {
		return commandName;
	}

	public String getAttribute(String name) {
		return attributes.getProperty(name);
	}
}
