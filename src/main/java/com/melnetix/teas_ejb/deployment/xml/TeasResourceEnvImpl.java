package com.melnetix.teas_ejb.deployment.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * Binds the teas-resource-env element with its resource-env-ref-name and jndi-name children.
 */
public class TeasResourceEnvImpl extends TextElementImpl implements TeasResourceEnv {

	private TextElementImpl name;
	private JndiName jndiName;

	public TeasResourceEnvImpl() {
		super("teas-resource-env");
	}

	public static TeasResourceEnvImpl newInstance() {
		return new TeasResourceEnvImpl();
	}

	public String getResourceEnvRefName() {
		return name == null ? null : name.getValue();
	}

	public JndiName getJndiName() {
		return jndiName;
	}

	protected boolean hasChildren() {
		return true;
	}

	protected Unmarshallable newChild(String localName) {
		if (localName.equals("resource-env-ref-name") && name == null) {
			return name = new TextElementImpl("resource-env-ref-name");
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
