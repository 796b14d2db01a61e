/*
 * Servlet input stream over a connection's socket that counts the bytes it returns and reads
 * CRLF-terminated request header lines into a reusable buffer. setConnection wraps the socket
 * stream in a 1024-byte buffer. next() resets the count and ensures a header buffer exists, and
 * readHeader then pulls bytes through read(), so header bytes are counted too. IOExceptions pass
 * through ServletIOException.rethrow.
 */
package com.melnetix.servlet.connectionMethods.http;

import com.melnetix.servlet.ServletIOException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.servlet.ServletInputStream;

class HttpInputStream extends ServletInputStream {

  private static final int bufferSize = 1024;

  private Socket socket;

  private BufferedInputStream socketStream;

  /**
   * Bytes returned by the read methods since the last next(); an end-of-stream result adds
   * nothing.
   */
  long byteCount;



  /*
   * Method for the binding an HttpInputStream object
   * to an open HTTP connection (going to be represented
   * by an HttpRequest object).
   */

  protected void setConnection(Socket socket)
    throws IOException
  {
    this.socket = socket;

    try {
       socketStream =
         new BufferedInputStream(this.socket.getInputStream(),
                                 bufferSize);
    } catch (IOException e) {
       throw ServletIOException.rethrow(e);
    }
  }


  /* 
   * Re-initializes certain fields of the object
   * in preparation for handling of a new request,
   * specifically, the fields related to connection
   * state (socket, socketStream) are not touched.
   */

  protected void next()
  {
    // headerBuf is null on first use or after close has dropped an enlarged one, so readHeader
    // needs next() to run first.
    byteCount = 0;
    if (headerBuf == null) {
      headerBuf = new byte[HEADER_BUF_SIZE];
    }
  }


  public int read()
    throws IOException
  {
    try {
      int b = socketStream.read();
      if (b != -1) byteCount++;
      return b;
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  private static final int HEADER_BUF_SIZE = 256;
  private static final int MAX_HEADER_BUF_SIZE = 32768;
  private byte[] headerBuf;

  private void expandHeaderBuf()
    throws IOException
  {
    // Doubling from 256 reaches the 32768 cap in seven steps; a line that is still longer at that
    // size fails here.
    if (headerBuf.length == MAX_HEADER_BUF_SIZE) {
      throw new ServletIOException
        ("HTTP request line exceeds maximum of " +
         MAX_HEADER_BUF_SIZE + " bytes");
    }
    int size = headerBuf.length * 2;
    if (size > MAX_HEADER_BUF_SIZE) {
      size = MAX_HEADER_BUF_SIZE;
    }
    byte[] newHeaderBuf = new byte[size];
    System.arraycopy(headerBuf,
                     0,
                     newHeaderBuf,
                     0,
                     headerBuf.length);
    headerBuf = newHeaderBuf;
  }


  protected String readHeader()
    throws IOException
  {
    // crnt starts as a non-CR value so the first byte read can never end the line.
    int last, crnt = 'X';
    int pos = 0;

    try {
      while (true) {
        last = crnt;
        crnt = read();
        if (crnt == -1) break;
        if ((last == '\r') && (crnt == '\n')) break;
        if (pos == headerBuf.length) expandHeaderBuf();
        // A '\r' is stored before its '\n' is seen, so a returned line keeps a trailing '\r'; the
        // '\n' itself is consumed but not stored.
        headerBuf[pos++] = (byte) (crnt & 0xFF);
      }
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }

    // Because && binds tighter than ||, this returns null for end-of-stream before any byte, or
    // for a blank line holding only '\r'. End-of-stream after partial data throws.
    if ((crnt == -1) && (pos == 0) || (pos == 1) && (headerBuf[0] == '\r')) {
      return null;
    } else if (crnt == -1) {
      throw new ServletIOException
        ("Premature EOF in request HTTP headers");
    }

    return new String(headerBuf, 0, pos);
  }


  public int available()
    throws IOException
  {
    try {
      return socketStream.available();
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  public void close()
    throws IOException
  {
    try {
      socketStream.close();
      socket.close();
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }

    // An enlarged buffer is dropped so that next() reallocates a 256-byte one; a small buffer is
    // kept for reuse.
    if (headerBuf.length > HEADER_BUF_SIZE) {
      headerBuf = null;
    }
  }


  protected long getByteCount() {
    return byteCount;
  }


  public int read(byte[] b, int off, int len)
    throws IOException
  {
    try {
      int num = socketStream.read(b, off, len);
      if (num != -1) byteCount += num;
      return num;
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }

}
