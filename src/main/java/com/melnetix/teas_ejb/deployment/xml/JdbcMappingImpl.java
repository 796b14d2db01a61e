/*
 * Binds jdbc-mapping as an element made of children, so its own text is dropped while parsing and
 * it is always written with open and close tags, with jndi-name inside when set.
 */
package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Binds the jdbc-mapping element with its jndi-name child; other children are not kept yet.
 */
public class JdbcMappingImpl extends TextElementImpl implements JdbcMapping {

	private JndiName jndiName;

	public JdbcMappingImpl() {
		super("jdbc-mapping");
	}

	public static JdbcMappingImpl newInstance() {
		return new JdbcMappingImpl();
	}

	public JndiName getJndiName() {
		return jndiName;
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		// A second jndi-name, like any other child, gets null here and is skipped with all its
		// content.
		if (localName.equals("jndi-name") && jndiName == null) {
			return (Unmarshallable) (jndiName = JndiNameImpl.newInstance());
		}
		return null;
	}

	protected void writeChildren(Writer w, String indent) throws IOException {
		writeChild(jndiName, w, indent);
	}
}
