package com.pelbevia;

/**
 * Version of the server, as given in the Server response header.
 */
public class PelbeVia {

	public static String getMelneTixVersion() {
		return "4.0";
	}
}
