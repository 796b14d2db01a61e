/*
 * Holds the passivation-timeout text as a string; no number or unit is parsed or checked here.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only passivation-timeout element.
 */
public class PassivationTimeoutImpl extends TextElementImpl implements PassivationTimeout {

	public PassivationTimeoutImpl() {
		super("passivation-timeout");
	}

	public static PassivationTimeoutImpl newInstance() {
		return new PassivationTimeoutImpl();
	}
}
