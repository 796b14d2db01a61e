/*
 * Shared base of teas-resource and teas-resource-env: it keeps the first reference-name child as a
 * plain text element tagged nameTag and the first jndi-name child, and writes them back name
 * first.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * An element with a reference-name child and a jndi-name child, as teas-resource and
 * teas-resource-env are.
 */
class JndiRefElementImpl extends TextElementImpl {

	private final String nameTag;
	private TextElementImpl name;
	private JndiName jndiName;

	JndiRefElementImpl(String tag, String nameTag) {
		super(tag);
		this.nameTag = nameTag;
	}

	String getRefName() {
		return name == null ? null : name.getValue();
	}

	public JndiName getJndiName() {
		return jndiName;
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		// Only the first of each child is kept; a repeat returns null and the base class skips it
		// with everything inside it.
		if (localName.equals(nameTag) && name == null) {
			return name = new TextElementImpl(nameTag);
		} else if (localName.equals("jndi-name") && jndiName == null) {
			return (Unmarshallable) (jndiName = JndiNameImpl.newInstance());
		}
		return null;
	}

	protected void writeChildren(Writer w, String indent) throws IOException {
		writeChild(name, w, indent);
		writeChild(jndiName, w, indent);
	}
}
