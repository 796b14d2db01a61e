package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Bean info of the director connection method: its write-only properties under the names that
 * ServletPub sets ("Port", ..., "SessionAffinity", BIND_ADDR, AUTH_KEY, "compress").
 */
public class MelneTixDirectorConnectionMethodBeanInfo extends SimpleBeanInfo
{
    private static final String[][] PROPERTIES = {
	{ "Port", "Port: " },
	{ "MaxHandlers", "Maximum Number of Threads: " },
	{ "MaxQueue", "Maximum Queue Size: " },
	{ "ClientTimeout", "Client Timeout: " },
	{ "ThreadTimeout", "Thread Timeout: " },
	{ "PrefixHint", "URL Prefix Hint: " },
	{ "SessionAffinity", "Session Affinity: " },
	{ MelneTixDirectorConnectionMethod.BIND_ADDR, "Bind Address: " },
	{ MelneTixDirectorConnectionMethod.AUTH_KEY, "Authentication Key: " },
	{ "compress", "Compression: " } };

    public PropertyDescriptor[] getPropertyDescriptors()
    {
	try {
	    PropertyDescriptor[] pds = new PropertyDescriptor[PROPERTIES.length];
	    for (int i = 0; i < pds.length; i++) {
		String name = PROPERTIES[i][0];
		pds[i] = new PropertyDescriptor(name, MelneTixDirectorConnectionMethod.class, null,
			"set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
		pds[i].setDisplayName(PROPERTIES[i][1]);
	    }
	    return pds;
	} catch (IntrospectionException ex) {
	    // Introspection then falls back to automatic analysis of the class.
	    return null;
	}
    }
}
