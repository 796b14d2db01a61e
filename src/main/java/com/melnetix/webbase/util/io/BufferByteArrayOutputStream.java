package com.melnetix.webbase.util.io;

import java.io.ByteArrayOutputStream;

/**
 * A byte array output stream whose buffer can be read in place, without a copy.
 */
public class BufferByteArrayOutputStream extends ByteArrayOutputStream {

    public BufferByteArrayOutputStream(int size) {
        super(size);
    }

    /** The buffer itself; the first size() bytes are written. */
    public byte[] getBuffer() {
        return buf;
    }
}
