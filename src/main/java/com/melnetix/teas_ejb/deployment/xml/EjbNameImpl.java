/*
 * Holds the ejb-name text, which the base class parses and writes back escaped on one line.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only ejb-name element.
 */
public class EjbNameImpl extends TextElementImpl implements EjbName {

	public EjbNameImpl() {
		super("ejb-name");
	}

	public static EjbNameImpl newInstance() {
		return new EjbNameImpl();
	}
}
