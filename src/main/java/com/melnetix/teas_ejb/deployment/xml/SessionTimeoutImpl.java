/*
 * Holds the session-timeout text; whitespace around the text inside the element is kept as read.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only session-timeout element.
 */
public class SessionTimeoutImpl extends TextElementImpl implements SessionTimeout {

	public SessionTimeoutImpl() {
		super("session-timeout");
	}

	public static SessionTimeoutImpl newInstance() {
		return new SessionTimeoutImpl();
	}
}
