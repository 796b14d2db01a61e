package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Enumerates the names, as first spelled, of the InternalHeaders in a header table.
 */
class InternalHeaderKeyEnumeration implements Enumeration
{
    private Enumeration headers;

    InternalHeaderKeyEnumeration(Hashtable table)
    {
	headers = table.elements();
    }

    public boolean hasMoreElements()
    {
	return headers.hasMoreElements();
    }

    public Object nextElement()
    {
	return ((InternalHeader) headers.nextElement()).name;
    }
}
