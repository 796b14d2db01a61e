package com.melnetix.servlet.connectionMethods.http;

import java.io.IOException;

/**
 * A single HTTP header
 *
 */

class HttpHeader {

	/**
	 * A header holds either a single value in value or several in values; setValue and addValue
	 * keep only one of them.
	 */
	private String name;
	private String value;
	private String[] values;
	private boolean written = false;

	// --------------------------------------------------------- Constructors

	/**
	 * Allocate a header with a value.
	 */
	protected HttpHeader(String name, String value) {
		this.name = name;
		this.value = value;
	}

	protected synchronized void setValue(String newValue) {
		this.value = newValue;
		values = null;
	}

	protected synchronized void addValue(String newValue) {
		if (values == null) {
			// The first addValue keeps the existing value in slot 0, and each later call grows the
			// array by one. Example: "a", then add "b" gives ["a","b"], then add "c" gives
			// ["a","b","c"].
			values = new String[2];
			values[0] = value;
		} else {
			String[] originalValues = values;
			int newLen = originalValues.length + 1;
			values = new String[newLen];
			System.arraycopy(originalValues, 0, values, 0, originalValues.length);
		}
		values[values.length - 1] = newValue;
		// Cleared so that getValue and write read from the array.
		value = null;
	}

	// --------------------------------------------------------- Public Methods

	/**
	 * Make this header's name accessible to other classes.
	 */
	protected synchronized String getName() {
		return name;
	}

	protected synchronized String getValue() {
		if (value != null)
			return value;
		else
			return values[0];
	}

	protected synchronized String[] getValues() {
		if (values == null) {
			// value is left set here, so write still prints a single line.
			values = new String[1];
			values[0] = value;
		}
		return values;
	}

	/**
	 * Make this header's value accessible as an integer.
	 */
	protected int getInt() {
		// Reads only value, so it throws NumberFormatException after addValue has been called or
		// when the text is not a number.
		return Integer.parseInt(value);
	}

	/**
	 * Compare this header to another, ignoring case.
	 */
	protected boolean equals(String other) {
		// Header names are compared case-insensitively, as HTTP requires.
		return name.equalsIgnoreCase(other);
	}

	protected boolean isWritten() {
		return written;
	}

	/**
	 * Write this header to the response output stream.
	 */
	protected void write(HttpOutputStream out) throws IOException {
		if (value != null) {
			out.println(name + ": " + value);
		} else {
			for (int i = 0; i < values.length; i++) {
				out.println(name + ": " + values[i]);
			}
		}
		written = true;
	}

	/**
	 * Write this header to the response.
	 */
	protected void write(StringBuffer out) {
		if (value != null) {
			out.append(name);
			out.append(": ");
			// Lines end with CRLF, as HTTP requires.
			out.append(value + "\r\n");
		} else {
			for (int i = 0; i < values.length; i++) {
				out.append(name);
				out.append(": ");
				out.append(values[i] + "\r\n");
			}
		}
		written = true;
	}
} // End of class HttpHeader
