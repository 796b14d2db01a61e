/*
 * Gives servlets a ServletOutputStream over a connection. Output goes to a
 * MelneTixDirectorProtoOutputStream, which commits the connection on first use, optionally through
 * a MelneTixDirectorBufferedOutputStream. firstWrite chooses between them lazily from the size
 * given to setBufferSize, so that size must be set before anything is written. When setGzipStream
 * has supplied a byte buffer, ranged array writes are compressed before being sent. close drops
 * the underlying stream, and after that every write, print, flush or close throws an IOException.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;

class MelneTixDirectorOutputStream extends ServletOutputStream
{
    private MelneTixDirectorConnection conn;
    private OutputStream out;
    private OutputStream protoStream;
    private boolean isFirstWrite;
    private int bufSize;
    private static final boolean debug = false;
    /**
     * Scratch buffer for gzip output; null means writes are sent uncompressed.
     */
    private ByteArrayOutputStream byteStream;
    
    public void setGzipStream (ByteArrayOutputStream gzipStream)
    {
       byteStream = gzipStream;
    }

    public MelneTixDirectorOutputStream (MelneTixDirectorConnection conn)
      throws IOException
    {
       this.conn = conn;

       out = null;
       isFirstWrite = true;
       bufSize = 0;

       protoStream = new MelneTixDirectorProtoOutputStream(conn);
    }

    public void setBufferSize (int size)
    {
      // Once firstWrite has picked the stream, the size can no longer change.
      if (! isFirstWrite) 
        throw new IllegalStateException("Data already written.");
      bufSize = size;
    }

    public int getBufferSize ()
    {
       return bufSize;
    }

    private synchronized void firstWrite()
      throws IOException
    {
       // The flag is checked again under the lock, so two threads that reach firstWrite together
       // create only one stream. A size of 0 or less means no buffering.
       if (isFirstWrite) {
	  try {
	     if (bufSize > 0)
               out = new MelneTixDirectorBufferedOutputStream(protoStream, bufSize, conn);
	     else
	       out = protoStream;

	     isFirstWrite = false;
	  } catch (IllegalArgumentException iae) {
	    // An IllegalArgumentException from the buffered stream constructor surfaces as an
	    // IOException.
	    throw new IOException("Unexpected Illegal argument");
	  }
       }
    }

    public void write (int c)
       throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }

       if (out == null)
	 throw new IOException("Stream closed");
       else
	 out.write(c);
    }

    public void write (byte [] b, int off, int len)
      throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }

       if (out == null)
	 throw new IOException("Stream closed");
       else {
	 if (byteStream != null) {
	    // Each call compresses its chunk into a complete gzip stream of its own, copies it out,
	    // clears the buffer for reuse and flushes.
	    GZIPOutputStream gzos = new GZIPOutputStream(byteStream);
	    gzos.write(b, off, len);
	    gzos.close();
	    byteStream.writeTo(out);
	    byteStream.reset();
	    out.flush();
	 } else {
	    out.write(b, off, len);
	 }
       }
    }

    public void write (byte [] b)
       throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }

       if (out == null)
	 throw new IOException("Stream closed");
       else
	 write(b, 0, b.length);
    }

    public void print (String s)
	    throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }

       if (out == null)
	 throw new IOException("Stream closed");
       else {
	  // Each char is narrowed to its low byte, so "é" (U+00E9) becomes 0xE9.
	  char[] ca = s.toCharArray();
	  byte[] ba = new byte[ca.length];
	  for (int i = 0; i < ba.length; i++) ba[i] = (byte) ca[i];
	  out.write(ba, 0, ba.length);
       }
    }

    public void print (char c)
	    throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }
       if (out == null)
	 throw new IOException("Stream closed");
       else {
	  out.write((byte) c);
       }
    }

    public void close ()
       throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }

       if (out == null)
	 throw new IOException("Stream closed");
       else {
	 out.flush();
	 out.close();
	 // Setting out to null marks the stream closed for later calls.
	 out = null;
       }
    }

    public void flush ()
       throws IOException
    {
       if (isFirstWrite) {
	 firstWrite();
       }
       if (out == null)
	 throw new IOException("Stream closed");
       else
	 out.flush();
    }

    public void reset()
    throws IllegalStateException
    {
       // Before the first write or after close, reset returns without doing anything. Otherwise it
       // needs buffering, and it replaces the buffered stream with a fresh one over the same proto
       // stream.
       if ((! isFirstWrite) && (out != null)) {
	 if (bufSize < 1)
           throw new IllegalStateException("No buffering: cannot reset");
	 if (protoStream == null)
	   throw new IllegalStateException("No stream: cannot reset");

	 ((MelneTixDirectorBufferedOutputStream)out).reset();
	 out = new MelneTixDirectorBufferedOutputStream(protoStream, bufSize, conn);
       }
    }

}
