package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only jms-reconnect-interval-seconds element of a vendor deployment descriptor.
 */
public interface JmsReconnectIntervalSeconds extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "jms-reconnect-interval-seconds";

	public String getValue();
}
