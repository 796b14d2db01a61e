/*
 * Holds the is-strict text as a string; nothing here checks or converts its value.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only is-strict element.
 */
public class IsStrictImpl extends TextElementImpl implements IsStrict {

	public IsStrictImpl() {
		super("is-strict");
	}

	public static IsStrictImpl newInstance() {
		return new IsStrictImpl();
	}
}
