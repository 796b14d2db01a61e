/*
 * Decodes form-style URL text: + becomes a space, %XY with two hex digits becomes the single char
 * with that code, and anything else, including a malformed or truncated escape, is copied
 * unchanged.
 */
package com.pelbevia.http;

public class URLDecoder {

    public static String decode(String s) {

        StringBuffer buf = new StringBuffer();

        char [] sbuf = s.toCharArray();
        int ix = 0;
        int slen = s.length();
        int c;

        while (ix < slen) {
            switch (sbuf[ix]) {
            case '+':
                buf.append(' ');
                ix++;
                break;
            case '%':
                // Needs two chars after the %: for "a%4" slen is 3 and ix is 1, so 1 < 1 fails and
                // the % is kept as is.
                if (ix < slen-2) {
                    int a = Character.digit(sbuf[ix+1], 16);
                    int b = Character.digit(sbuf[ix+2], 16);
                    if (a >= 0 && b >= 0) {
                        // For "%41", a is 4 and b is 1, so c is 4*16+1 = 65, the char 'A'.
                        c = (a << 4) + b;
                        buf.append((char)c);
                        ix += 3;
                    } else {
                        buf.append(sbuf[ix]);
                        ix++;
                    }
                }
                else {
                    // we'll leave this one alone
                    buf.append(sbuf[ix]);
                    ix++;
                }

                break;
            default:
                buf.append(sbuf[ix]);
                ix++;
                break;
            }
        }
        
        return new String(buf);
    }
    

}
