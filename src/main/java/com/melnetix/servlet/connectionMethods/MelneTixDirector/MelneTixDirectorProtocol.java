package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import com.pelbevia.logging.LogChannel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The binary protocol between the web-server plug-in and the server, one request per connection.
 * <p>
 * A string is a 2-byte big-endian length and that many bytes (ISO-8859-1 for text); a record is
 * one type byte and its strings. The server opens with CHALLENGE(nonce of 16 bytes); the plug-in
 * answers AUTH(HMAC-SHA256 of the nonce under the shared key, empty without a key); a wrong
 * answer when a key is set gets ERROR(message) and the connection is closed. The plug-in then
 * sends CGI(name, value), HEADER(name, value) (a name starting with ':' is internal to the
 * plug-in and server) and COOKIE(name, value) records, ended by END. The server answers with
 * HEADER records ("Status" first, e.g. "200 OK"), COOKIE(name, attributes after "name="), the
 * affinity token as HEADER(":aff:", base64 of address bytes and 2 port bytes) when session
 * affinity is on, and END. Each body, both ways, follows as chunks (2-byte length, bytes) ended
 * by a chunk of length 0.
 */
public abstract class MelneTixDirectorProtocol
{
    public static final int CHALLENGE = 'C';
    public static final int AUTH = 'A';
    public static final int CGI = 'V';
    public static final int HEADER = 'H';
    public static final int COOKIE = 'K';
    public static final int END = 'E';
    public static final int ERROR = 'X';
    public static final String AFFINITY = ":aff:";
    public static final String ENC = "ISO-8859-1";

    private static final SecureRandom random = new SecureRandom();

    protected LogChannel logChannel;

    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;
    private int chunkLeft;
    private boolean bodyEnd;
    private boolean inputClosed;
    private boolean outputClosed;

    public MelneTixDirectorProtocol(LogChannel logChannel)
        throws IOException
    {
        this.logChannel = logChannel;
    }

    /**
     * Attaches the accepted socket the request is read from and the answer written to.
     */
    public void setSocket(Socket socket)
        throws IOException
    {
        this.socket = socket;
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
    }

    public Socket getSocket()
    {
        return socket;
    }

    /**
     * Sends the challenge and checks the answer when a key is set; a wrong answer is refused.
     */
    public void authenticate()
        throws IOException
    {
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        out.write(CHALLENGE);
        writeString(out, nonce);
        out.flush();
        if (in.read() != AUTH) {
            refuse("Protocol error: AUTH expected");
        }
        byte[] answer = readString(in);
        if (authRequired() && !MessageDigest.isEqual(answer, sign(getAuthData(), nonce))) {
            refuse("Authentication failed");
        }
    }

    private void refuse(String msg)
        throws IOException
    {
        out.write(ERROR);
        writeString(out, msg.getBytes(ENC));
        out.flush();
        outputClosed = true;
        throw new IOException(msg);
    }

    /**
     * HMAC-SHA256 of the challenge under the shared key: the plug-in's answer.
     */
    private static byte[] sign(byte[] key, byte[] nonce)
        throws IOException
    {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(nonce);
        } catch (Exception e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Reads the records of one request up to END; the body is left for read().
     */
    public void activate()
        throws IOException
    {
        chunkLeft = 0;
        bodyEnd = false;
        inputClosed = false;
        try {
            int type;
            while ((type = in.read()) != END) {
                if (type == -1)
                    throw new EOFException("Connection closed before the end of the headers");
                byte[] name = readString(in);
                byte[] value = readString(in);
                if (type == CGI) {
                    processCgiHeader(name, value);
                } else if (type == COOKIE) {
                    processCookie(name, value);
                } else if (type != HEADER) {
                    throw new IOException("Unknown record type " + type);
                } else if (name.length > 0 && name[0] == ':') {
                    stuffInternalHeader(new String(name, ENC), new String(value, ENC));
                } else {
                    processHttpHeader(name, value);
                }
            }
        } catch (IOException e) {
            outputClosed = true;
            throw e;
        }
    }

    /** Reads the next chunk length; false at the end of the body. */
    private boolean nextChunk()
        throws IOException
    {
        if (inputClosed || bodyEnd)
            return false;
        if (chunkLeft == 0) {
            chunkLeft = in.readUnsignedShort();
            if (chunkLeft == 0) {
                bodyEnd = true;
                return false;
            }
        }
        return true;
    }

    public int read()
        throws IOException
    {
        if (!nextChunk())
            return -1;
        int c = in.read();
        if (c == -1)
            throw new EOFException("Connection closed inside the body");
        chunkLeft--;
        return c;
    }

    public int read(byte[] b, int off, int len)
        throws IOException
    {
        if (len == 0)
            return 0;
        if (!nextChunk())
            return -1;
        int n = in.read(b, off, Math.min(len, chunkLeft));
        if (n == -1)
            throw new EOFException("Connection closed inside the body");
        chunkLeft -= n;
        return n;
    }

    public long skip(long len)
        throws IOException
    {
        long done = 0;
        byte[] buf = new byte[1024];
        while (done < len) {
            int n = read(buf, 0, (int) Math.min(buf.length, len - done));
            if (n < 0)
                break;
            done += n;
        }
        return done;
    }

    public int inputAvailable()
        throws IOException
    {
        return (inputClosed || bodyEnd) ? 0 : Math.min(chunkLeft, in.available());
    }

    public void closeInput()
        throws IOException
    {
        inputClosed = true;
    }

    public void sendHeader(String name, String value)
        throws IOException
    {
        sendRecord(HEADER, name, value);
    }

    public void sendCookie(String name, String value)
        throws IOException
    {
        sendRecord(COOKIE, name, value);
    }

    /**
     * Sends the affinity token, if any, and ends the headers.
     */
    public void finishHeaders()
        throws IOException
    {
        String token = getHeader(AFFINITY);
        if (token != null)
            sendHeader(AFFINITY, token);
        checkOutput();
        out.write(END);
    }

    private void sendRecord(int type, String name, String value)
        throws IOException
    {
        checkOutput();
        out.write(type);
        writeString(out, name.getBytes(ENC));
        writeString(out, (value == null ? "" : value).getBytes(ENC));
    }

    private void checkOutput()
        throws IOException
    {
        if (outputClosed)
            throw new IOException("Output closed");
    }

    public void write(int c)
        throws IOException
    {
        write(new byte[] { (byte) c }, 0, 1);
    }

    public void write(byte[] b, int off, int len)
        throws IOException
    {
        checkOutput();
        while (len > 0) {
            int n = Math.min(len, 0xFFFF);
            out.writeShort(n);
            out.write(b, off, n);
            off += n;
            len -= n;
        }
    }

    /**
     * Ends the response body and sends everything.
     */
    public void closeOutput()
        throws IOException
    {
        if (outputClosed)
            return;
        outputClosed = true;
        out.writeShort(0);
        out.flush();
    }

    public void closeConnection()
        throws IOException
    {
        if (socket != null)
            socket.close();
    }

    /** Writes a string: 2-byte length and the bytes. */
    private static void writeString(DataOutputStream out, byte[] b)
        throws IOException
    {
        if (b.length > 0xFFFF)
            throw new IOException("String longer than 65535 bytes");
        out.writeShort(b.length);
        out.write(b);
    }

    /** Reads a string written by writeString. */
    private static byte[] readString(DataInputStream in)
        throws IOException
    {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return b;
    }

    public abstract String getHeader(String name);

    protected abstract MelneTixDirectorFunction getFunction(int functionId);

    protected abstract boolean authRequired();

    protected abstract byte[] getAuthData();

    protected abstract void processCgiHeader(byte[] name, byte[] value);

    protected abstract void processHttpHeader(byte[] name, byte[] value);

    protected abstract void processCookie(byte[] name, byte[] value);

    protected abstract void stuffInternalHeader(String name, String value);
}
