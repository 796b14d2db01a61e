/*
 * Builds and sends an HTTP/1.1 response over a socket: status, headers and cookies are held in
 * fields until writeHeaders puts the status line and header block on the HttpsOutputStream, and
 * body bytes follow. Once the stream has counted any byte, checkOutputBegun rejects further status
 * and header changes. doWrite chooses, on each write, between plain output and gzip, based on the
 * compress setting and the current headers. next and recycle reset all per-request state so one
 * object can serve successive requests on a connection, and finish writes the headers if needed
 * and then flushes the writer, the gzip stream and the output stream.
 */
package com.melnetix.servlet.connectionMethods.https;

import com.pelbevia.PelbeVia;
import com.pelbevia.http.HttpCookieParser;
import com.pelbevia.http.HttpStatus;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.webpipe.core.ResponseAdapter;
import com.melnetix.webpipe.util.MimeHeaderField;
import com.melnetix.webpipe.util.MimeHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

public class HttpsResponse
implements HttpServletResponse, ResponseAdapter {

    /**
     * Set by setStatus and reset to 200 by next; writeHeaders prints the code and message as the
     * status line.
     */
    private int statusCode;
    private String statusMsg;
    /**
     * Reset to -1 by next; keepAlivePossible and the compression logic read the Content-Length
     * header, not this field.
     */
    private int contentLength;
    private HttpsHeaders headers = new HttpsHeaders();

    /**
     * Non-null only while a body written in several calls is being compressed as one stream;
     * doWrite routes later bytes into it and finish completes it.
     */
    private GZIPOutputStream gzip = null;
    /**
     * Each Cookie becomes its own Set-Cookie header only when writeHeaders runs, so cookies added
     * after that are not sent.
     */
    private Vector cookies = new Vector();
    private Socket socket;
    private HttpsOutputStream outputStream = new HttpsOutputStream(this);

    /**
     * One formatter is shared by all instances and SimpleDateFormat is not thread-safe, so every
     * use synchronizes on it.
     */
    private static final SimpleDateFormat dateFormatter =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    /**
     * This flag and writer make getOutputStream and getWriter mutually exclusive for one request.
     */
    private boolean	getOutputStreamCalled;
    private PrintWriter	writer;
    private boolean	headersWritten;
    /**
     * Stream byte count just after the header block; finish treats 0 as "headers not yet sent",
     * and keepAlivePossible subtracts it to get the body length.
     */
    private int		headerBytesWritten;
    /**
     * Resolved once per class load: the local host name, then its address, then a fixed
     * placeholder if the lookup fails.
     */
    private static final String hostName;

    /**
     * "on" or "force" selects a compression path in doWrite; any other value writes the body
     * unchanged.
     */
    private String  compress;  // gzip compress

    static {
        String  name;

        // Set before any format call so every Date header is expressed in GMT.
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));

        try {
            InetAddress     localHost;

            localHost = InetAddress.getLocalHost();
            name = localHost.getHostName();
            if (name == null)
                name = localHost.getHostAddress();
        } catch (UnknownHostException e) {
            name = "server.host.unknown";
        }
        hostName = name;
    }

    public void resetBuffer() { }

    // not part of standard JavaDoc
    protected void setConnection(Socket socket)
        throws IOException
    {
        this.socket = socket;
        // The stream needs the socket before anything can be written.
        outputStream.setConnection(socket);
    }

    // not part of standard JavaDoc
    protected void close() throws IOException {
        try {
            // The writer is closed first so its buffered characters reach the stream before the
            // stream itself closes.
            if (writer != null)
                writer.close();
            outputStream.close();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    public void setContentLength(int len) {
        // Throws IllegalStateException once output has begun, because the header block would
        // already have been sent.
        checkOutputBegun();
        contentLength = len;
        // The header, not the field, is what keepAlivePossible and isCompressable read.
        headers.set("Content-Length", Integer.toString(len));
    }

    public void setContentType(String type) {
        headers.set("Content-Type", type);
    }

    public ServletOutputStream getOutputStream()
    throws IOException {
        if (writer != null)
            throw new IllegalStateException("getWriter() has been called "
                + "on this request; can't use getOutputStream()");
        getOutputStreamCalled = true;
        return outputStream;
    }

    private void checkOutputBegun() {
        // The count includes header bytes, so after writeHeaders every guarded setter throws.
        if (outputStream.getByteCount() > 0)
            throw new IllegalStateException("Output has already been written "
                + "to HTTP response channel; can't modify headers "
                + "or response status");
    }

    public PrintWriter getWriter() throws IOException {
        if (getOutputStreamCalled)
            throw new IllegalStateException("getOutputStream() has been "
                + "called on this request; can't use getWriter()");
        if (writer == null)
            writer = new PrintWriter(outputStream);
        return writer;
    }

    public String getCharacterEncoding() {
        return null;
    }

    public void addCookie(Cookie c) {
        cookies.addElement(c);
    }

    public boolean containsHeader(String s) {
        return headers.exists(s);
    }

    public void setStatus(int sc, String msg) {
        checkOutputBegun();
        statusCode = sc;
        statusMsg = msg;
    }

    public void setStatus(int sc) {
        setStatus(sc, HttpStatus.getStatusMsg(sc));
    }

    public void setHeader(String headerName, String value) {
        checkOutputBegun();
        headers.set(headerName, value);
    }

    public void setIntHeader(String headerName, int value) {
        checkOutputBegun();
        headers.set(headerName, Integer.toString(value));
    }

    public void setDateHeader(String headerName, long value) {
        checkOutputBegun();
        // Locks the shared formatter while the date is formatted.
        synchronized (dateFormatter) {
            headers.set(headerName, dateFormatter.format(new Date(value)));
        }
    }

    // common logic for writing error pages of different types

    private String getErrorPage(int code, String text) {
        // The title and heading both use the standard message for the code; caller text is
        // HTML-escaped before it is appended.
        StringBuffer retval = new StringBuffer();

        retval.append("<HTML><HEAD><TITLE>");
        retval.append(HttpStatus.getStatusMsg(code));
        retval.append("</TITLE><CENTER><H1>");
        retval.append(HttpStatus.getStatusMsg(code));
        retval.append("</H1></CENTER>");
        if (text != null) {
            retval.append(escapeHtml(text));
            retval.append("<P>");
        }
        retval.append("</BODY></HTML>");
        return retval.toString();
    }

    public void sendError(int code, String text) throws IOException {
        String  msg = getErrorPage(code, text);

        try {
            // If the headers have already gone out, the page is only appended to the body;
            // otherwise status, type and length are set and the headers are written first.
            if (!headersWritten) {
                setStatus(code);
                setContentType("text/html");
                setContentLength(msg.length());
                writeHeaders();
            }
            outputStream.println(msg);
            outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    public void sendError(int code) throws IOException {
        sendError(code, HttpStatus.getStatusMsg(code));
    }

    private String getRedirectPage(String location) {
        StringBuffer retval = new StringBuffer();

        retval.append("<HTML><HEAD>");
        retval.append("<TITLE>Document Has Moved</TITLE>");
        retval.append("<BODY><CENTER><H1>Document Has Moved</H1></CENTER>");
        retval.append("This document has moved to <A HREF=\"");
        retval.append(escapeHtml(location));
        retval.append("\">");
        retval.append(escapeHtml(location));
        retval.append("</A><P>");
        retval.append("</BODY></HTML>");
        return retval.toString();
    }

    /**
     * Null stays null. Only the five characters with markup meaning are replaced, so "a<b" becomes
     * "a&lt;b".
     */
    private static String escapeHtml(String s) {
        if (s == null)
            return null;
        StringBuffer buf = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': buf.append("&amp;"); break;
                case '<': buf.append("&lt;"); break;
                case '>': buf.append("&gt;"); break;
                case '"': buf.append("&quot;"); break;
                case '\'': buf.append("&#39;"); break;
                default: buf.append(c);
            }
        }
        return buf.toString();
    }

    public void sendRedirect(String uri) throws IOException {
        String  msg;

        // Fails before the page is built if output has already begun.
        checkOutputBegun();
        try {
            msg = getRedirectPage(uri);

            setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
            setContentType("text/html");
            // The header carries the URI unchanged; only the HTML copy in the page is escaped.
            setHeader("Location", uri);
            setContentLength(msg.length());

            writeHeaders();
            outputStream.println(msg);
            outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    public String encodeUrl(String uri) {
        return uri;
    }

    public String encodeRedirectUrl(String uri) {
        return uri;
    }

    // not part of standard JavaDoc
    protected void next(boolean persistentConnection)
	throws IOException
    {
	// Resets all per-request state so the next request starts as 200 with no headers, cookies or
	// writer.
	statusCode = HttpServletResponse.SC_OK;
	statusMsg = HttpStatus.getStatusMsg(HttpServletResponse.SC_OK);
	contentLength = -1;
	headers.clear();
	// setSize(0) drops every cookie from the previous request.
	cookies.setSize(0);
	outputStream.next();
	getOutputStreamCalled = false;
	writer = null;

	headersWritten = false;
	gzip = null;
	headerBytesWritten = 0;

	// A persistent connection advertises Keep-Alive on every response it serves.
	if (persistentConnection)
	    setHeader("Connection", "Keep-Alive");
    }

    private void defaultHeaders() {
        // Each default is added only when absent, so values set by the application take
        // precedence.
        if (!headers.exists("Server"))
            headers.add("Server", "MelneTix Application Tongserver/"+PelbeVia.getMelneTixVersion());
        if (!headers.exists("Date")) {
            synchronized (dateFormatter) {
                headers.add("Date", dateFormatter.format(new Date()));
            }
        }
    }

    private void addCookieHeaders() {
        StringBuffer	buf;

        // Each cookie goes into its own Set-Cookie header.
        for (int i = 0; i < cookies.size(); i++) {
            buf = new StringBuffer();
            buf.append(HttpCookieParser.formatResponseCookie((Cookie) cookies.elementAt(i)));
            headers.add("Set-Cookie", buf.toString());
        }
    }

    // not part of standard JavaDoc
    protected void writeHeaders() throws IOException {
        // assumes at most one use
        if (outputStream.getByteCount() > 0)
            throw new IllegalStateException("internal error: writeheaders() "
                + "called after output has begun");
        // Defaults and cookies are added just before output, so anything set before this call is
        // included.
        defaultHeaders();
        addCookieHeaders();

        // Set before the write is attempted, so sendError will not try to write the headers a
        // second time.
        headersWritten = true;

        try {
            outputStream.print("HTTP/1.1 ");
            outputStream.print(statusCode);
            outputStream.print(" ");
            outputStream.println(statusMsg);
            headers.write(outputStream);
            outputStream.println();
            // For example, if the status line and headers take 120 bytes, this is 120, and all
            // later counts above it are body bytes.
            headerBytesWritten = (int) outputStream.getByteCount();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    // not part of standard JavaDoc, ending response:  writes the headers
    // if not yet done and flushes all output.
    protected void finish() throws IOException {
        try {
            // Headers are written here only if no handler has already sent them.
            if (headerBytesWritten == 0)
                writeHeaders();

            // Order matters: the writer pushes its characters into the stream, gzip.finish adds
            // the compressed trailer, and the final flush sends everything.
            if (writer != null)
                writer.flush();
            if (gzip != null)
                gzip.finish();
            outputStream.flush();

        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    // not part of standard JavaDoc, checks whether the connection can go
    // in the keepalive state.
    protected boolean keepAlivePossible() {
        String  header = headers.getValue("Content-Length");
        int     len;

        // a "Content-Length" is mandated for all keepalive messages.
        if (header == null)
            return false;

        try {
            len = Integer.parseInt(header);
        } catch (NumberFormatException e) {
            return false;
        }

	// ...that response must match the number of bytes written!
	return len ==  outputStream.getByteCount() - headerBytesWritten;
    }

    // not part of standard JavaDoc
    protected boolean haveHeadersBeenWritten() {
	return headersWritten;
    }


    public java.util.Locale getLocale() {
	throw new Error("not implemented");
    }

    public void flushBuffer() {
	throw new Error("not implemented");
    }

    public String encodeURL(String url) {
	throw new Error("not implemented");
    }

    public boolean isCommitted() {
	throw new Error("not implemented");
    }

    public int getBufferSize() {
	throw new Error("not implemented");
    }

    public void reset() {
	throw new Error("not implemented");
    }

    public String encodeRedirectURL(String url) {
	throw new Error("not implemented");
    }

    public void addIntHeader(String name, int value) {
	throw new Error("not implemented");
    }

    public void addDateHeader(String name, long date) {
	throw new Error("not implemented");
    }

    public void addHeader(String name, String value) {
	// Unlike the set* methods this does not check whether output has begun, and it appends rather
	// than replaces.
	headers.add(name, value);
    }

    public void setBufferSize(int size) {
	throw new Error("not implemented");
    }

    public void setLocale(java.util.Locale loc) {
	throw new Error("not implemented");
    }


	/** 向响应添加Mime Header*/
	public void addMimeHeaders(MimeHeaders mimeheaders ) throws IOException {
    	MimeHeaderField   field;

    	// Every field is appended through addHeader, so duplicate names are all kept.
    	int count = mimeheaders.size();
	    for (int i = 0; i < count; i++) {
	    	field = mimeheaders.getField(i);
	    	addHeader(field.getName(),field.getValue());
	    }
    }

    /** Ends the response to a client - the client now knows the message is done.*/
    public void	endResponse() throws IOException{
    	finish();
    }

    public void	endHeaders() throws IOException {}



    public javax.servlet.ServletOutputStream getServletOutputStream() throws IOException {
    	return outputStream;
    }

    public void	recycle(){
    	try{
    		// Passing true means the recycled response carries Connection: Keep-Alive; an
    		// IOException here is ignored.
    		next(true);
    	}catch(IOException e){
    	}
    }

    public void doWrite(byte[] array, int offset, int len) throws IOException {
        // Once a streaming gzip has started, every later write goes into it until finish.
        if (gzip != null) {
            // the rest of a body that is being compressed as one stream
            gzip.write(array, offset, len);
            return;
        }
        // "on" compresses only when isCompressable accepts the current headers.
        if(compress.equalsIgnoreCase("on")) {
            if(isCompressable())
                compressOutput(array, offset, len);
            else {
                outputStream.write(array, offset, len);
                outputStream.flush();
            }
        } else if(compress.equalsIgnoreCase("force")) {
            // "force" compresses every write unless Content-Encoding already names gzip, so data
            // that is already gzipped is not compressed again.
            boolean isGzip = false;
            String header = headers.getValue("Content-Encoding");
            if(header != null) {
                if(header.indexOf("gzip") != -1)
                    isGzip = true;
            }
            if(isGzip) {
                outputStream.write(array, offset, len);
                outputStream.flush();
            } else
                compressOutput(array, offset, len);
        } else {
            // Any other setting writes and flushes each chunk as it arrives.
            outputStream.write(array, offset, len);
            outputStream.flush();
        }
    }

    private boolean isCompressable() {
        int compressionSize;
        String[] compressibleType;
        boolean isCompressable = false;
        boolean isGzip = false;

        // The minimum size and the MIME prefixes come from server configuration.
        compressionSize = MelneTixConfig.getCompressionMinSize();
        compressibleType = MelneTixConfig.getCompressableMimeTypes();

        String header = headers.getValue("Content-Encoding");
        if(header != null) {
            if(header.indexOf("gzip") != -1)
                isGzip = true;
        }

        if(isGzip == false) {
            int contentLength = headers.getInt("Content-Length");
            // Example: with a minimum of 1024, a length of 500 is not compressed; 2048 or -1 go on
            // to the type check.
            if(contentLength == -1 || contentLength > compressionSize) {
                if(compressibleType != null)
                    isCompressable = startsWithStringArray(compressibleType, headers.getValue("Content-Type"));
            }
        }
        return isCompressable;
    }

    private boolean startsWithStringArray(String sArray[], String value) {
        if (value == null) {
            return (false);
        }
        for (int i = 0; i < sArray.length; i++) {
            // Prefix matching lets "text/html; charset=UTF-8" match a configured "text/html".
            if (value.startsWith(sArray[i])) {
                return (true);
            }
        }
        return (false);
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    private void compressOutput(byte[] array, int offset, int len) throws IOException {
        // A body that comes in one write is sent as one gzip stream with its compressed length; a
        // body in several writes is compressed as one stream whose length is not known, so the
        // connection ends with it. I/O errors are passed to the caller.
        headers.set("Content-Encoding", "gzip");
        ByteArrayOutputStream bOut = new ByteArrayOutputStream();
        try {
            // Example: the header declares 3000 bytes but this write has 1000, with headers
            // unsent, so a streaming gzip starts and Content-Length is dropped; a matching length,
            // or headers already sent, takes the buffered path below.
            if (!headersWritten && headers.getInt("Content-Length") != len) {
                headers.remove("Content-Length");
                gzip = new GZIPOutputStream(outputStream);
                gzip.write(array, offset, len);
                return;
            }
            GZIPOutputStream gOut = new GZIPOutputStream(bOut);
            gOut.write(array, offset, len);
            gOut.close();
            // The declared length is replaced by the compressed size, but only if the headers have
            // not yet been sent.
            if (!headersWritten)
                headers.set("Content-Length", Integer.toString(bOut.size()));
            bOut.writeTo(outputStream);
            outputStream.flush();
        } catch(IOException ioe) {
            throw ServletIOException.rethrow(ioe);
        }
    }
}
