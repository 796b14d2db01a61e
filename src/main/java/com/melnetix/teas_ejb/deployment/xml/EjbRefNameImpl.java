/*
 * Holds the ejb-ref-name text; the base class joins its text pieces while parsing.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only ejb-ref-name element.
 */
public class EjbRefNameImpl extends TextElementImpl implements EjbRefName {

	public EjbRefNameImpl() {
		super("ejb-ref-name");
	}

	public static EjbRefNameImpl newInstance() {
		return new EjbRefNameImpl();
	}
}
