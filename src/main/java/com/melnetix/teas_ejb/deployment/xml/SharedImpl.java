/*
 * Holds the shared text as a string, without converting it to a boolean.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only shared element.
 */
public class SharedImpl extends TextElementImpl implements Shared {

	public SharedImpl() {
		super("shared");
	}

	public static SharedImpl newInstance() {
		return new SharedImpl();
	}
}
