/*
 * Checks the cookie helper in both directions: a request header string is parsed into a Vector of
 * Cookie objects, and a Cookie is formatted into a response header value. Each test asserts exact
 * output, so the tests also fix which attributes appear and in what order.
 */
package com.pelbevia.http;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.servlet.http.Cookie;

import org.junit.Test;

public class HttpCookieParserTest {

    @Test
    public void requestHeaderGivesItsCookiesWithPathsAndSkipsBadPairs() {
        // The header mixes $-prefixed attributes, a quoted value, a comma-separated pair, a bare
        // token and an empty value. Exactly three cookies are expected, a, b and c, so neither the
        // Expires pair nor the bare token becomes a cookie, and $Path applies to a.
        Vector v = HttpCookieParser.parseRequestHeader("$Version=1; a=1; $Path=/x; b=\"two words\", Expires=3; novalue; c=");
        assertEquals(3, v.size());
        Cookie a = (Cookie) v.elementAt(0);
        assertEquals("a", a.getName());
        assertEquals("1", a.getValue());
        assertEquals("/x", a.getPath());
        assertEquals("two words", ((Cookie) v.elementAt(1)).getValue());
        assertEquals("", ((Cookie) v.elementAt(2)).getValue());
    }

    @Test
    public void responseCookieStartsWithNameAndValue() {
        Cookie c = new Cookie("id", "42");
        c.setPath("/app");
        c.setSecure(true);
        assertEquals("id=42; Path=/app; Secure", HttpCookieParser.formatResponseCookie(c));
        c.setVersion(1);
        c.setMaxAge(60);
        assertEquals("id=42; Version=1; Max-Age=60; Path=/app; Secure", HttpCookieParser.formatResponseCookie(c));
        c.setVersion(0);
        // With version 0 and a max age set, the expected form changes from Max-Age to an Expires
        // date in GMT. Only the shape of the date is matched, because its value depends on the
        // clock.
        assertTrue(HttpCookieParser.formatResponseCookie(c).matches("id=42; Expires=\\w{3}, \\d\\d-\\w{3}-\\d{4} [0-9:]{8} GMT; Path=/app; Secure"));
    }
}
