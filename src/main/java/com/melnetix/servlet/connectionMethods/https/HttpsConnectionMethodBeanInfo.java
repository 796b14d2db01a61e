package com.melnetix.servlet.connectionMethods.https;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info of the HTTPS connection method: its properties under the capitalised names that
 * ServletPub sets ("Port", "MaxHandlers", ..., "ClientAuthentication", "compress").
 */
public class HttpsConnectionMethodBeanInfo extends SimpleBeanInfo {

	private static final String[][] PROPERTIES = {
		{ "Port", "Port: " },
		{ "MaxHandlers", "Maximum Number of Threads: " },
		{ "MaxQueue", "Maximum Queue Size: " },
		{ "ClientTimeout", "Client Timeout: " },
		{ "ThreadTimeout", "Thread Timeout: " },
		{ "Password", "Keystore Password: " },
		{ "KeyStoreLocation", "Keystore Location: " },
		{ "ClientAuthentication", "Client Authentication: " },
		{ "compress", "Compression: " } };

	public PropertyDescriptor[] getPropertyDescriptors() {
		try {
			PropertyDescriptor[] pds = new PropertyDescriptor[PROPERTIES.length];
			for (int i = 0; i < pds.length; i++) {
				pds[i] = new PropertyDescriptor(PROPERTIES[i][0], HttpsConnectionMethod.class);
				pds[i].setDisplayName(PROPERTIES[i][1]);
			}
			return pds;
		} catch (IntrospectionException ex) {
			// Introspection then falls back to automatic analysis of the class.
			return null;
		}
	}
}
