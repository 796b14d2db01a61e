/*
 * Holds the DVCclass text, which the base class parses and writes back on one line.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only DVCclass element.
 */
public class DVCclassImpl extends TextElementImpl implements DVCclass {

	public DVCclassImpl() {
		super("DVCclass");
	}

	public static DVCclassImpl newInstance() {
		return new DVCclassImpl();
	}
}
