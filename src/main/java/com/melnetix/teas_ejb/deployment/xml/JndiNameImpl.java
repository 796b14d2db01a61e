/*
 * Holds the jndi-name text; jdbc-mapping and the reference elements create it for their jndi-name
 * child.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only jndi-name element.
 */
public class JndiNameImpl extends TextElementImpl implements JndiName {

	public JndiNameImpl() {
		super("jndi-name");
	}

	public static JndiNameImpl newInstance() {
		return new JndiNameImpl();
	}
}
