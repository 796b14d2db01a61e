/*
 * Exposes the connection's request body as a ServletInputStream by passing each read, skip,
 * available and close call straight to the connection.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.io.IOException;

import javax.servlet.ServletInputStream;

class MelneTixDirectorInputStream extends ServletInputStream
{
    private MelneTixDirectorConnection conn = null;

    public MelneTixDirectorInputStream (MelneTixDirectorConnection conn)
    {
       this.conn = conn;
    }

    public int read ()
    throws IOException
    {
       return conn.read();
    }

    public int read (byte b[], int off, int len)
    throws IOException
    {
       return conn.read(b, off, len);
    }

    /**
     * Reads into the whole array through the same ranged connection read.
     */
    public int read (byte b[])
       throws IOException
    {
       return conn.read(b, 0, b.length);
    }

    public long skip (long len)
       throws IOException
    {
       return conn.skip(len);
    }

    public int available ()
       throws IOException
    {
       return conn.inputAvailable();
    }

    public void close()
      throws IOException
    {
      conn.closeInput();
    }

    /**
     * reset does nothing, so the read position stays where it is.
     */
    public void reset() throws IOException
    {
    }

}
