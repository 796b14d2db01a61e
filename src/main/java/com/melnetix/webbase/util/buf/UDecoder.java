package com.melnetix.webbase.util.buf;

import com.pelbevia.http.URLDecoder;

/**
 * URL decoder of the web engine: %XX to the char with that value, '+' to a space.
 */
public class UDecoder {

    public String convert(String s) {
	return URLDecoder.decode(s);
    }
}
