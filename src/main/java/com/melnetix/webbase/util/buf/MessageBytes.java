package com.melnetix.webbase.util.buf;

/**
 * A mutable string value of the engine, set from a String or from bytes (ISO-8859-1).
 */
public class MessageBytes {
    private String str;

    public void setString(String s) {
        str = s;
    }

    public void setBytes(byte[] b, int off, int len) {
        str = (b == null) ? null : new String(b, off, len, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public boolean isNull() {
        return str == null;
    }

    public void recycle() {
        str = null;
    }

    public String toString() {
        return str;
    }
}
