package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.io.BufferedOutputStream;
import java.io.OutputStream;

/**
 * Buffered response body of a director connection whose unsent bytes can be dropped.
 */
class MelneTixDirectorBufferedOutputStream extends BufferedOutputStream
{
    private MelneTixDirectorConnection conn;

    MelneTixDirectorBufferedOutputStream(OutputStream out, int size, MelneTixDirectorConnection conn)
    {
	super(out, size);
	this.conn = conn;
    }

    /**
     * Drops the bytes not yet handed to the protocol stream.
     */
    public synchronized void reset()
    {
	count = 0;
    }
}
