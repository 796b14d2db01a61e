package com.melnetix.webbase.util.io;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * A buffered output stream sized by its caller, for example to the socket's send buffer.
 */
public class DynamicBufferedOutputStream extends BufferedOutputStream {

    public DynamicBufferedOutputStream(OutputStream out, int size) {
        super(out, size > 0 ? size : 8192);
    }
}
