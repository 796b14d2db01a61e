/*
 * Marks I/O failures as servlet-level and records whether each one wraps a real IOException or was
 * built from a description.
 */
package com.melnetix.servlet;

import java.io.IOException;

public class ServletIOException extends IOException {

    /**
     * Returns a ServletIOException unchanged, so repeated rethrows never wrap twice; any other
     * IOException gets wrapped.
     */
    public static IOException rethrow(IOException ex) throws IOException {
        if(ex instanceof ServletIOException) {
            return ex;
        }
        return new ServletIOException(ex);
    }

    private boolean trueIOException = false;

    public ServletIOException(IOException ex) {
        super(ex.getMessage());
        trueIOException = true;
    }

    public ServletIOException(String desc) {
        super(desc);
    }

    public boolean isTrueIOException() {
        return trueIOException;
    }
}
