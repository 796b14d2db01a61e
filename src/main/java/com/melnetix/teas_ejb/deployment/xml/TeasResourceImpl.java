package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Binds the teas-resource element with its res-ref-name and jndi-name children.
 */
public class TeasResourceImpl extends TextElementImpl implements TeasResource {

	private TextElementImpl name;
	private JndiName jndiName;

	public TeasResourceImpl() {
		super("teas-resource");
	}

	public static TeasResourceImpl newInstance() {
		return new TeasResourceImpl();
	}

	public String getResRefName() {
		return name == null ? null : name.getValue();
	}

	public JndiName getJndiName() {
		return jndiName;
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		if (localName.equals("res-ref-name") && name == null) {
			return name = new TextElementImpl("res-ref-name");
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
