package com.pelbevia.util;

import java.util.Base64;

/**
 * Base64 helpers for licence text and session keys.
 */
public class Base64Encoder {

	private static final String ALPHABET =
		"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Decodes leniently: characters outside the alphabet, padding included, are skipped, and a
	 * trailing group too short to hold a byte is dropped, so partial text never throws.
	 */
	public static byte[] fromBase64String(String s) {
		StringBuffer b = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			if (ALPHABET.indexOf(s.charAt(i)) >= 0)
				b.append(s.charAt(i));
		}
		if (b.length() % 4 == 1)
			b.setLength(b.length() - 1);
		return Base64.getDecoder().decode(b.toString());
	}

	/**
	 * Encodes with the URL-safe alphabet and no padding, so the result can stand in a cookie.
	 */
	public static String toBase64SessionKeyString(byte[] data) {
		return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
	}
}
