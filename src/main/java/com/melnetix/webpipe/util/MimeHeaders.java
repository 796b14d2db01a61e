package com.melnetix.webpipe.util;

import java.util.Vector;

/**
 * Ordered list of MIME header fields; a repeated name is kept as several fields.
 */
public class MimeHeaders {

    private Vector fields = new Vector();

    public MimeHeaders() {
    }

    public void addHeader(String name, String value) {
	fields.addElement(new MimeHeaderField(name, value));
    }

    public int size() {
	return fields.size();
    }

    public MimeHeaderField getField(int i) {
	return (MimeHeaderField)fields.elementAt(i);
    }
}
