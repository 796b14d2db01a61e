/*
 * Copies HTTP and HTTPS header collections, or a Hashtable of header values, into the MimeHeaders
 * type. Every value under a name becomes its own addHeader entry, so headers with several values
 * keep all of them.
 */
package com.melnetix.servlet.webpipe;

import com.melnetix.servlet.connectionMethods.http.HttpHeaders;
import com.melnetix.servlet.connectionMethods.https.HttpsHeaders;
import com.melnetix.webpipe.util.MimeHeaders;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class HeaderConverter {

    /**
     * A private constructor leaves the static conversion methods as the only way to use this
     * class.
     */
    private HeaderConverter() {
    }

    /* Convert HttpHeaders into MimeHeaders */
    public static MimeHeaders toMimeHeaders(HttpHeaders headers) {
	MimeHeaders mimeHeaders = new MimeHeaders();
	// Each name is expanded into one entry per value, so "Accept" with two values makes two
	// addHeader calls.
	for (Enumeration names=headers.getNames(); names.hasMoreElements();) {
	    String name = (String)names.nextElement();
	    String[] values = headers.getValues(name);
	    for (int i=0;i<values.length;i++) {
		mimeHeaders.addHeader(name, values[i]);
	    }
	}
	return mimeHeaders;
    }

    /* Convert MimeHeaders into HttpHeaders */
    public static HttpHeaders toHttpHeaders(MimeHeaders headers) {
	throw new Error("not implemented");
    }

    /* Convert a hashtable into MimeHeaders */
    public static MimeHeaders toMimeHeaders(Hashtable hashtable) {
	MimeHeaders headers = new MimeHeaders();
	Enumeration keys = hashtable.keys();
	while (keys.hasMoreElements()) {
	    String name = (String)keys.nextElement();
	    Object value = hashtable.get(name);
	    // A String value adds one header and a Vector adds one header per element; values of any
	    // other type are skipped without notice.
	    if (value instanceof String) {
		headers.addHeader(name, (String)value);
	    } else if (value instanceof Vector) {
		// Multi-value header
		Vector valueVector = (Vector)value;
		for (int i=0; i < valueVector.size(); i++) {
		    // Each element is cast to String, so a Vector holding something else throws
		    // ClassCastException.
		    headers.addHeader(name, (String)valueVector.elementAt(i));
		}
	    }
	}
	return headers;
    }

        /* Convert HttpsHeaders into MimeHeaders */
    public static MimeHeaders toMimeHeaders(HttpsHeaders headers) {
	MimeHeaders mimeHeaders = new MimeHeaders();
	// Works the same way as the HttpHeaders conversion above.
	for (Enumeration names=headers.getNames(); names.hasMoreElements();) {
	    String name = (String)names.nextElement();
	    String[] values = headers.getValues(name);
	    for (int i=0;i<values.length;i++) {
		mimeHeaders.addHeader(name, values[i]);
	    }
	}
	return mimeHeaders;
    }
}
