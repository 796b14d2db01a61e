package com.melnetix.webpipe.util;

/**
 * One name/value pair of a MimeHeaders list.
 */
public class MimeHeaderField {

    private String name;
    private String value;

    public MimeHeaderField(String name, String value) {
	this.name = name;
	this.value = value;
    }

    public String getName() {
	return name;
    }

    public String getValue() {
	return value;
    }
}
