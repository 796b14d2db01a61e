package com.melnetix.servlet.connectionMethods.https;

import com.melnetix.servlet.ServletIOException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.Socket;

import javax.servlet.ServletInputStream;

/**
 * Class extends ServletInputStream abstract class to handle and read HTTPS request information from the
 * a Tongserver HTTPS connection
 */
class HttpsInputStream extends ServletInputStream
{
    private static final int bufferSize = 1024;
    private Socket socket;
    private BufferedInputStream socketStream;
    /**
     * Counts every byte returned by read, including request and header lines read through
     * readHeader. next() resets it to zero.
     */
    long byteCount;
    private static final int HEADER_BUF_SIZE = 256;
    private static final int MAX_HEADER_BUF_SIZE = 32768;
    private byte[] headerBuf;

    /**
     * set the connection by setting up the BufferedInputStream
     * @param s -- socket
     * @exception IOException -- if an I/O error occurs
     */
    protected void setConnection(Socket s) throws IOException
    {
        socket = s;

        try
        {
            socketStream = new BufferedInputStream(socket.getInputStream(), bufferSize);
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Method to reset or re-initialize the HTTP stream input stream state
     */
    protected void next()
    {
        // The header buffer is created lazily and reused across requests on the connection.
        byteCount = 0L;

        if (headerBuf == null) headerBuf = new byte[HEADER_BUF_SIZE];
    }

    /**
     * Reads a single byte from the stream
     */
    public int read() throws IOException
    {
        try
        {
            int value = socketStream.read();

            if (value != -1)
            {
                ++byteCount;
            }

            return value;
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * read the stream into a byte array
     * @param buf -- byte buffer
     * @param offset	-- offset
     * @param size		-- size of buffer
     * @return number of bytes read
     * @exception IOException -- if an I/O error occurs
     */
    public int read(byte buf[], int offset, int size) throws IOException
    {
        try
        {
            int count = socketStream.read(buf, offset, size);
            if (count != -1)
            {
                byteCount += count;
            }

            return count;
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Doubles the line buffer up to a cap: 256, 512 and so on up to 32768. A line longer than
     * 32768 bytes fails the request.
     */
    private void expandHeaderBuf() throws IOException
    {
        byte[] newBuf;
        if (headerBuf.length == MAX_HEADER_BUF_SIZE)
        {
            throw new ServletIOException("HTTP request line exceeds maximum of " + MAX_HEADER_BUF_SIZE + " bytes");
        }

        int newBufLength = headerBuf.length * 2;
        if (newBufLength > MAX_HEADER_BUF_SIZE)
        {
            newBufLength = MAX_HEADER_BUF_SIZE;
        }
        newBuf = new byte[newBufLength];
        System.arraycopy(headerBuf, 0, newBuf, 0, headerBuf.length);
        headerBuf = newBuf;
    }

    /**
     * Reads one line ended by CR LF. The LF is consumed but not stored, so the returned string
     * still ends with CR.
     */
    protected String readHeader() throws IOException
    {
        int bytesRead = 0;
        int c;
        int lastC = 'X';    // anything but CR

        try
        {
            while ((c = read()) != -1)
            {
                // Only the CR LF pair ends a line. A bare LF is kept as data.
                if (lastC == '\r' && c == '\n') break;

                if (bytesRead == headerBuf.length) expandHeaderBuf();

                headerBuf[bytesRead++] = (byte) (c & 0xff);
                lastC = c;
            }
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }

        // EOF handling
        if (c == -1 && bytesRead == 0) return null;       // end of request stream

        // A line holding just CR is the blank line that ends the headers. This check runs before
        // the EOF check, so a lone CR at EOF also yields null.
        if (bytesRead == 1 && headerBuf[0] == '\r') return null;   // end of HTTP headers for request

        if (c == -1) throw new ServletIOException("Premature EOF in request HTTP headers");

        return new String(headerBuf, 0, bytesRead);
    }

    /**
     * Method to return bytes available in the input stream
     * @return number of bytes available in input stream
     * @exception IOException -- if an I/O error occurs
     */
    public int available() throws IOException
    {
        try
        {
            return socketStream.available();
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Method to close the input stream
     */
    public void close() throws IOException
    {
        try
        {
            socketStream.close();
            socket.close();
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
        // A buffer that grew past 256 bytes is dropped, so the next connection starts small again.
        // next() reallocates it.
        if (headerBuf.length > HEADER_BUF_SIZE) headerBuf = null;
    }

    /**
     * Method to return number of bytes read to date from input stream
     * @return byte count
     */
    protected long getByteCount()
    {
        return byteCount;
    }
}
