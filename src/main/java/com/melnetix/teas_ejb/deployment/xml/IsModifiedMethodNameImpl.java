/*
 * Holds the is-modified-method-name text; if it is never read or set, it is written as a
 * self-closing tag.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only is-modified-method-name element.
 */
public class IsModifiedMethodNameImpl extends TextElementImpl implements IsModifiedMethodName {

	public IsModifiedMethodNameImpl() {
		super("is-modified-method-name");
	}

	public static IsModifiedMethodNameImpl newInstance() {
		return new IsModifiedMethodNameImpl();
	}
}
