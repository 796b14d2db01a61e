package com.melnetix.webbase.util.io;

import java.io.ByteArrayInputStream;

/**
 * A byte array input stream that can be set to read another part of a buffer again.
 */
public class RepositionableByteArrayInputStream extends ByteArrayInputStream {

    public RepositionableByteArrayInputStream(byte[] buf) {
        super(buf);
    }

    /** Reads len bytes of b from off next. */
    public synchronized void setBuffer(byte[] b, int off, int len) {
        buf = b;
        pos = off;
        mark = off;
        count = Math.min(off + len, b.length);
    }
}
