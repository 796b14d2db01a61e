/*
 * Holds the destination-jndi-name text; an empty element reads as an empty string and is written
 * back as an empty tag pair.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only destination-jndi-name element.
 */
public class DestinationJndiNameImpl extends TextElementImpl implements DestinationJndiName {

	public DestinationJndiNameImpl() {
		super("destination-jndi-name");
	}

	public static DestinationJndiNameImpl newInstance() {
		return new DestinationJndiNameImpl();
	}
}
