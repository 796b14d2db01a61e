package com.melnetix.servlet.connectionMethods.http;

import com.melnetix.servlet.ServletIOException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.servlet.ServletOutputStream;

/**
 * Body bytes collect in a 1024-byte buffer before going to the socket. The response headers are
 * sent before the first body byte.
 */
class HttpOutputStream extends ServletOutputStream {

  private static final int bufferSize = 1024;

  private byte[] buffer;

  private int bufferIndex;

  private HttpResponse response;

  private Socket socket;
  
  private OutputStream socketStream;

  long byteCount;



  protected HttpOutputStream(HttpResponse response) {
    buffer = new byte[bufferSize];
    this.response = response;
  }


  /*
   * Method for the binding an HttpOutputStream object
   * to an open HTTP connection (going to be represented
   * by an HttpResponse object).
   */

  protected void setConnection(Socket socket)
    throws IOException
  {
    this.socket = socket;

    try {
      socketStream = this.socket.getOutputStream();
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  /* 
   * Re-initializes certain fields of the object
   * in preparation for handling of a new response,
   * specifically, the fields related to connection
   * state (socket, socketStream) are not touched.
   */

  protected void next()
  {
    // Resets the buffer index, so any bytes still buffered from the previous response are
    // discarded, not sent.
    bufferIndex = 0;
    byteCount = 0;
  }


  private void writeBuffer()
    throws IOException
  {
    try {
      socketStream.write(buffer, 0, bufferIndex);
      bufferIndex = 0;
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  public synchronized void write(int b)
    throws IOException
  {
    // Headers go out lazily, only while nothing has been written and the response reports them
    // unsent.
    if ((byteCount == 0) && (!response.haveHeadersBeenWritten())) {
      response.writeHeaders();
    }
    // The buffer is flushed only when full and another byte arrives, so a full buffer may wait
    // until the next write or flush.
    if (bufferIndex == bufferSize) {
      writeBuffer();
    }
    buffer[bufferIndex++] = (byte) b;
    byteCount++;
  }


  public synchronized void write(byte[] b, int off, int len)
    throws IOException
  {
    if ((byteCount == 0) && !response.haveHeadersBeenWritten()) {
      response.writeHeaders();
    }

    // copy in chunks, flushing the buffer to the socket whenever it is full
    while (len > 0) {
      if (bufferIndex == bufferSize) {
        writeBuffer();
      }
      // Copies min(free space, remaining). Example: bufferIndex 1000, len 100 copies 24, flushes,
      // then copies 76.
      int num = (bufferSize - bufferIndex < len) ?
                (bufferSize - bufferIndex) : len;
      System.arraycopy(b, off, buffer, bufferIndex, num);
      off += num;
      len -= num;
      bufferIndex += num;
      byteCount += num;
    }

  }


  public synchronized void print(String value)
    throws IOException
  {
    // Encoded with the platform default charset.
    byte[] b = value.getBytes();

    if ((byteCount == 0) && (!response.haveHeadersBeenWritten())) {
      response.writeHeaders();
    }

    int off = 0;
    int len = b.length;

    // same chunked copy as write(byte[], int, int)
    while (len > 0) {
      if (bufferIndex == bufferSize) {
        writeBuffer();
      }
      int num = (bufferSize - bufferIndex < len) ?
                (bufferSize - bufferIndex) : len;
      System.arraycopy(b, off, buffer, bufferIndex, num);
      off += num;
      len -= num;
      bufferIndex += num;
      byteCount += num;
    }
  }


  public synchronized void flush() throws IOException {
    try {
      // Flushing with no body yet still sends the headers first.
      if ((byteCount == 0) && (!response.haveHeadersBeenWritten())) {
        response.writeHeaders();
      }
      if (bufferIndex > 0) {
        socketStream.write(buffer, 0, bufferIndex);
      }
      socketStream.flush();
      bufferIndex = 0;
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  public synchronized void close()
    throws IOException
  {
    try {
      // Buffered body bytes are written and the socket stream flushed, and the socket is closed
      // after its stream.
      if (bufferIndex > 0) {
        socketStream.write(buffer, 0, bufferIndex);
        bufferIndex = 0;
      }
      socketStream.flush();
      socketStream.close();
      socket.close();
    } catch (IOException e) {
      throw ServletIOException.rethrow(e);
    }
  }


  protected long getByteCount() {
    return byteCount;
  }

}
