package com.melnetix.servlet.connectionMethods.https;

import com.melnetix.servlet.ServletIOException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.servlet.ServletOutputStream;

/**
 * Class extends ServletOutputStream abstract class. This class allows a servlet to write binary data to
 * the client response via the established HTTP connection.
 */
class HttpsOutputStream extends ServletOutputStream
{
    private static final int bufferSize = 1024;
    private byte[] buffer;

    private int bufferIndex;
    private HttpsResponse response;
    private Socket socket;
    private OutputStream socketStream;
    long byteCount;

    /**
     * sets the HTTP response and allocates the buffer
     */
    protected HttpsOutputStream(HttpsResponse resp)
    {
        buffer = new byte[bufferSize];
        response = resp;
    }

    /**
     * set the connection by obtaining the socket's output stream
     * @param s -- socket
     * @exception IOException -- if an I/O error occurs
     */
    protected void setConnection(Socket s) throws IOException
    {
        socket = s;
        try
        {
            socketStream = socket.getOutputStream();
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Method to reset or re-initialize the HTTP stream output stream state
     */
    protected void next()
    {
        bufferIndex = 0;
        byteCount = 0L;
    }

    private void writeBuffer() throws IOException
    {
        try
        {
            socketStream.write(buffer, 0, bufferIndex);
            bufferIndex = 0;
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Allows the HTTP Response Java servlet to write a single byte to the buffer of the output stream.
     */
    public synchronized void write(int showme) throws IOException
    {
        // The headers go out only when nothing has been output yet and the response has not
        // already written them.
        if (byteCount == 0 && !response.haveHeadersBeenWritten())
        {
            response.writeHeaders();
        }

        // The buffer is flushed only when full and before storing, so bufferIndex never exceeds
        // 1024.
        if (bufferIndex == bufferSize) writeBuffer();

        buffer[bufferIndex++] = (byte) showme;
        ++byteCount;
    }

    /**
     * writes a byte array to the buffer of the output stream.
     * @param buf -- byte buffer
     * @param offset	-- offset
     * @param size		-- size of buffer
     * @exception IOException -- if an I/O error occurs
     */
    public synchronized void write(byte[] buf, int offset, int size) throws IOException
    {
        int toTransfer;

        if (byteCount == 0 && !response.haveHeadersBeenWritten())
        {
            response.writeHeaders();
        }

        // Copies in chunks that fit the free space, flushing each full buffer. For example, 3000
        // bytes into an empty buffer sends 1024 twice and leaves 952 buffered.
        while (size > 0)
        {
            if (bufferIndex == bufferSize) writeBuffer();

            toTransfer = (bufferSize - bufferIndex) < size ? (bufferSize - bufferIndex) : size;

            System.arraycopy(buf, offset, buffer, bufferIndex, toTransfer);

            offset += toTransfer;
            size -= toTransfer;
            bufferIndex += toTransfer;
            byteCount += toTransfer;
        }
    }

    /**
     * Method to write the characters of a string to the output stream buffer.
     * @param string -- string
     * @exception IOException -- if an I/O error occurs
     */
    public synchronized void print(String string) throws IOException
    {
        if (byteCount == 0 && !response.haveHeadersBeenWritten())
        {
            response.writeHeaders();
        }

        int offset = 0;
        int size = string.length();
        int toTransfer;

        while (size > 0)
        {
            if (bufferIndex == bufferSize) writeBuffer();

            toTransfer = (bufferSize - bufferIndex) < size ? (bufferSize - bufferIndex) : size;
            // This String.getBytes form keeps only the low 8 bits of each char, so only characters
            // up to U+00FF come through unchanged.
            string.getBytes(offset, offset + toTransfer, buffer, bufferIndex);
            offset += toTransfer;
            size -= toTransfer;
            bufferIndex += toTransfer;
            byteCount += toTransfer;
        }
    }

    /**
     * Method called by servlet writers to flush the contents of the output stream buffer.
     * @exception IOException -- if an I/O error occurs
     */
    public synchronized void flush() throws IOException
    {
        try
        {
            if (byteCount == 0 && !response.haveHeadersBeenWritten())
            {
                response.writeHeaders();
            }

            // The buffered bytes are written before the socket stream is flushed. An empty buffer
            // only flushes the stream.
            if (bufferIndex > 0)
            {
                socketStream.write(buffer, 0, bufferIndex);
            }

            socketStream.flush();
            bufferIndex = 0;
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }



    /**
     * Method to close the HTTP output stream
     * @exception IOException -- if an I/O error occurs
     */
    public synchronized void close() throws IOException
    {
        try
        {
            // Bytes still in the internal buffer are written before the socket stream is flushed.
            if (bufferIndex > 0)
            {
                socketStream.write(buffer, 0, bufferIndex);
                bufferIndex = 0;
            }
            socketStream.flush();
            socketStream.close();
            socket.close();
        }
        catch (IOException e)
        {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Method to return number of bytes wroted to date to output stream
     * @return byte count
     */
    protected long getByteCount()
    {
        return byteCount;
    }


}
