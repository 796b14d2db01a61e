package com.pelbevia.http;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import javax.servlet.http.Cookie;

/**
 * Reads the cookies of a Cookie request header and writes a cookie as a Set-Cookie value.
 */
public class HttpCookieParser {

    /**
     * The cookies of a header such as "a=1; b=\"2\"; $Path=/". Pairs are split on ';' or ',',
     * "$" attributes set the path or domain of the cookie before them, and pairs that are no
     * valid cookie are skipped.
     */
    public static Vector parseRequestHeader(String header) {
        Vector cookies = new Vector();
        if (header == null) {
            return cookies;
        }
        Cookie last = null;
        StringTokenizer tok = new StringTokenizer(header, ";,");
        while (tok.hasMoreTokens()) {
            String pair = tok.nextToken().trim();
            int eq = pair.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            String name = pair.substring(0, eq).trim();
            String value = unquote(pair.substring(eq + 1).trim());
            if (name.startsWith("$")) {
                if (last != null && name.equalsIgnoreCase("$Path")) {
                    last.setPath(value);
                } else if (last != null && name.equalsIgnoreCase("$Domain")) {
                    last.setDomain(value);
                }
                continue;
            }
            try {
                last = new Cookie(name, value);
                cookies.addElement(last);
            } catch (IllegalArgumentException e) {
                last = null;
            }
        }
        return cookies;
    }

    /**
     * The Set-Cookie value of a cookie, starting with "name=value": version 0 cookies get an
     * Expires date, version 1 cookies a Version and Max-Age.
     */
    public static String formatResponseCookie(Cookie cookie) {
        StringBuffer buf = new StringBuffer();
        buf.append(cookie.getName()).append('=');
        if (cookie.getValue() != null) {
            buf.append(cookie.getValue());
        }
        int version = cookie.getVersion();
        if (version > 0) {
            buf.append("; Version=").append(version);
            if (cookie.getComment() != null) {
                buf.append("; Comment=\"").append(cookie.getComment()).append('"');
            }
        }
        if (cookie.getDomain() != null) {
            buf.append("; Domain=").append(cookie.getDomain());
        }
        int maxAge = cookie.getMaxAge();
        if (maxAge >= 0) {
            if (version > 0) {
                buf.append("; Max-Age=").append(maxAge);
            } else {
                SimpleDateFormat df = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss 'GMT'", Locale.US);
                df.setTimeZone(TimeZone.getTimeZone("GMT"));
                buf.append("; Expires=").append(df.format(new Date(System.currentTimeMillis() + maxAge * 1000L)));
            }
        }
        if (cookie.getPath() != null) {
            buf.append("; Path=").append(cookie.getPath());
        }
        if (cookie.getSecure()) {
            buf.append("; Secure");
        }
        return buf.toString();
    }

    private static String unquote(String s) {
        if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }
}
