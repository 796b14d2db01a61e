/*
 * Holds the jms-reconnect-interval-seconds text as a string; no number is parsed here, so any text
 * is accepted and written back.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only jms-reconnect-interval-seconds element.
 */
public class JmsReconnectIntervalSecondsImpl extends TextElementImpl implements JmsReconnectIntervalSeconds {

	public JmsReconnectIntervalSecondsImpl() {
		super("jms-reconnect-interval-seconds");
	}

	public static JmsReconnectIntervalSecondsImpl newInstance() {
		return new JmsReconnectIntervalSecondsImpl();
	}
}
