/*
 * Holds the jms-client-id text, which the base class parses and writes back with &, < and >
 * escaped.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only jms-client-id element.
 */
public class JmsClientIdImpl extends TextElementImpl implements JmsClientId {

	public JmsClientIdImpl() {
		super("jms-client-id");
	}

	public static JmsClientIdImpl newInstance() {
		return new JmsClientIdImpl();
	}
}
