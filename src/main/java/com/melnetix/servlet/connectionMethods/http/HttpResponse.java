package com.melnetix.servlet.connectionMethods.http;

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

/**
 * 输出response,设置response
 */
public class HttpResponse implements HttpServletResponse, ResponseAdapter {

    /**
     * Primitive response fields
     */
    private int statusCode;
    private String statusMsg;
    private int contentLength;

    /**
     * Response headers
     */
    private HttpHeaders headers = new HttpHeaders();

    /**
     * Cookies in this response
     */
    private Vector cookies = new Vector();

    /**
     * Socket on which response is sent
     */
    private Socket socket;

    /**
     * Output stream for response
     */
    private HttpOutputStream outputStream = new HttpOutputStream(this);

    /**
     * HTTP date formatter
     */
    private static final SimpleDateFormat dateFormatter =
        new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

    static {
        dateFormatter.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
     * Has getOutputStream() been called for this response?
     */
    private boolean getOutputStreamCalled;

    /**
     * PrintWriter for this HTTP response - only created when getWriter() is called
     */
    private PrintWriter writer;

    /**
     * Have we written the HTTP headers?
     */
    private boolean headersWritten;

    /**
     * Number of bytes alleged to be in response header
     */
    private int headerBytesWritten;

    /**
     * Name of the server machine for this service, or its address if the
     * name is not available
     */
    private final static String hostName;

    static {

        String name;
        try {
            InetAddress localHost = InetAddress.getLocalHost();
            name = localHost.getHostName();
            if (name == null) {
                name = localHost.getHostAddress();
            }
        } catch (UnknownHostException e) {
            name = "server.host.unknown";
        }
        hostName = name;
    }

    public void resetBuffer() {
    }

    /**
     * Constant for CR+LF
     */
    private static final byte[] CRLF = {13, 10};

    /**
     * Associate this HTTP response with this TCP connection
     *
     * @throws IOException self explanatory
     */
    protected void setConnection(Socket socket) throws IOException {
        this.socket = socket;
        this.outputStream.setConnection(this.socket);
    }

    /**
     * Close this HTTP response - shutdown output stream
     */
    protected void close() throws IOException {
        try {
            if (writer != null) {
                writer.close();
            }

            this.outputStream.close();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Set the content length of this response
     */
    public void setContentLength(int len) {
        this.checkOutputBegun();
        this.contentLength = len;
        this.headers.set("Content-Length", Integer.toString(len));
    }

    /**
     * Set the MIME type of this response
     */
    public void setContentType(String type) {
        this.headers.set("Content-Type", type);
    }

    /**
     * Method used to return the output stream for the request. This can be
     * used to write data back as the response of the servlet.
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if (writer != null)
            throw new IllegalStateException(
                "getWriter() has been called on this request; "
                + "can't use getOutputStream()");

        getOutputStreamCalled = true;

        return this.outputStream;
    }

    /**
     * Check if output has begun.
     */
    private void checkOutputBegun() {
        if (this.outputStream.getByteCount() > 0)
            throw new IllegalStateException("Output has already been written" +
                    " to HTTP response channel; can't modify headers or response status");
    }

    /**
     * Method used to return the PrintWriter object that is downstream of the
     * HTTP response - can't return an output stream if this method is called
     */
    public PrintWriter getWriter() throws IOException {

        if (getOutputStreamCalled)
            throw new IllegalStateException(
                "getOutputStream() has been called on this request; "
                + "can't use getWriter()");

        if (writer == null) {
            writer = new PrintWriter(this.outputStream);
        }

        return writer;
    }

    public String getCharacterEncoding() {
        return null;
    }

    public void addCookie(Cookie cookie) {
        cookies.addElement(cookie);
    }

    public boolean containsHeader(String name) {
        return (headers.exists(name));
    }

    public void setStatus(int sc, String sm) {
        this.checkOutputBegun();
        this.statusCode = sc;
        this.statusMsg = sm;
    }

    public void setStatus(int sc) {
        this.setStatus(sc, HttpStatus.getStatusMsg(sc));
    }

    public void setHeader(String header, String value) {
        this.checkOutputBegun();
        this.headers.set(header, value);
    }

    public void setIntHeader(String header, int value) {
        this.checkOutputBegun();
        this.headers.set(header, Integer.toString(value));
    }

    public void setDateHeader(String header, long value) {
        this.checkOutputBegun();
        synchronized (HttpResponse.dateFormatter) {
            this.headers.set(header,
                             HttpResponse.dateFormatter.format(new Date(value)));
        }
    }

    private String getErrorPage(int sc, String msg) {
        StringBuffer s = new StringBuffer();
        s.append("<HTML><HEAD><TITLE>");
        s.append(HttpStatus.getStatusMsg(sc));
        s.append("</TITLE><CENTER><H1>");
        s.append(HttpStatus.getStatusMsg(sc));
        s.append("</H1></CENTER>");
        if (msg != null) {
            s.append(escapeHtml(msg));
            s.append("<P>");
        }
        s.append("</BODY></HTML>");
        return (s.toString());
    }

    public void sendError(int sc, String msg) throws IOException {
        String page = this.getErrorPage(sc, msg);

        try {
            // Send an HTTP error response with text .
            // When all else fails we send the error to the client as a
            // simple HTML message.
            if (!headersWritten) {
                setStatus(sc);
                setContentType("text/html");
                setContentLength(page.length());
                writeHeaders();
            }
            this.outputStream.println(page);
            this.outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    public void sendError(int sc) throws IOException {
        this.sendError(sc, HttpStatus.getStatusMsg(sc));
    }

    /**
     * Return HTTP redirect page in case browser can't interpret the
     * redirect header.
     */
    private String getRedirectPage(String dest) {
        StringBuffer s = new StringBuffer();

        s.append("<HTML><HEAD><TITLE>Document Has Moved</TITLE>");
        s.append("<BODY><CENTER><H1>Document Has Moved</H1></CENTER>");
        s.append("This document has moved to <A HREF=\"");
        s.append(escapeHtml(dest));
        s.append("\">");
        s.append(escapeHtml(dest));
        s.append("</A><P>");
        s.append("</BODY></HTML>");
        return (s.toString());
    }

    /**
     * Encode text for inclusion in HTML content or attribute values.
     */
    private static String escapeHtml(String text) {
        if (text == null) {
            return null;
        }
        StringBuffer b = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': b.append("&lt;"); break;
                case '>': b.append("&gt;"); break;
                case '&': b.append("&amp;"); break;
                case '"': b.append("&quot;"); break;
                case '\'': b.append("&#39;"); break;
                default: b.append(c);
            }
        }
        return b.toString();
    }

    public void sendRedirect(String location) throws IOException {
        this.checkOutputBegun();
        try {
            String page = this.getRedirectPage(location);
            this.setStatus(SC_MOVED_TEMPORARILY);
            this.setContentType("text/html");
            this.setHeader("Location", location);
            this.setContentLength(page.length());
            writeHeaders();
            this.outputStream.println(page);
            this.outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    public String encodeUrl(String url) {
        return url;
    }

    public String encodeRedirectUrl(String url) {
        return url;
    }

    /**
     * Prepare this response to be used to process the next response
     */
    protected void next(boolean flush) throws IOException {
        this.statusCode = SC_OK;
        this.statusMsg = HttpStatus.getStatusMsg(SC_OK);
        this.contentLength = -1;
        this.headers.clear();
        cookies.setSize(0);
        this.outputStream.next();
        getOutputStreamCalled = false;
        writer = null;
        headersWritten = false;
        headerBytesWritten = 0;
        gzip = null;
    }

    /**
     * Set default values for response headers
     */
    private void defaultHeaders() {
        if (!this.headers.exists("Server")) {
            this.headers.add("Server", "MelneTix Application Server/" + PelbeVia.getMelneTixVersion());
        }

        if (!this.headers.exists("Date")) {
            synchronized (dateFormatter) {
                this.headers.add("Date", dateFormatter.format(new Date()));
            }
        }
    }

    /**
     * Add cookies to the headers
     */
    private void addCookieHeaders() {
        if (cookies.size() > 0) {
            for (int k = 0; k < cookies.size(); k++) {
                Cookie c = (Cookie) cookies.elementAt(k);
                this.headers.add("Set-Cookie", HttpCookieParser.formatResponseCookie(c));
            }
        }
    }

    /**
     * Write HTTP response to the HTTP response output stream
     */
    protected void writeHeaders() throws IOException {

        if (this.outputStream.getByteCount() > 0)
            throw new IllegalStateException(
                "internal error: writeheaders() called after output has begun");

        this.defaultHeaders();

        this.addCookieHeaders();

        this.headersWritten = true;

        try {
            StringBuffer head = new StringBuffer();
            head.append("HTTP/1.1");
            head.append(" ");
            head.append(this.statusCode);
            head.append(" ");
            head.append(this.statusMsg + "\r\n");

            this.headers.write(head);

            this.outputStream.print(head.toString());

			/* keep a record of how many bytes the header portion 
               of the response is - if it isn't equal to the
			   value set as the content length then the connection
			   can't be kept alive */
            this.outputStream.println();

            this.headerBytesWritten = (int)this.outputStream.getByteCount();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }

    /**
     * Complete the processing of the HTTP response
     */
    protected void finish() throws IOException {
        try {
            if (headerBytesWritten == 0) writeHeaders();
            if (writer != null) {
                writer.flush();
            }
            if (gzip != null) {
                gzip.finish();
            }
            this.outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }//end finish

    /**
     * Method used to return the number of bytes that have been written to
     * the response, including the message headers
     */
    protected long getByteCount() {
        return this.outputStream.getByteCount();
    }//end getByteCount

    /**
     * Method used to return whether a Keep-Alive connection can be done
     * with the response
     */
    protected boolean keepAlivePossible() {

        // If the global Keep-Alive state is turned off
        // then we can't do it here
        if (!MelneTixConfig.isKeepAliveEnabled()) {
            return false;
        }


        // If the content length isn't specified then we can't
        // keep the connection alive

        String contentLengthHeader = this.headers.getValue("Content-Length");
        if (contentLengthHeader == null) {
            return false;
        }

        int declaredLength;
        try {
            declaredLength = Integer.parseInt(contentLengthHeader);
        } catch (NumberFormatException e) {
            return false;
        }

        // It somehow the content length header value is different
        // than the number of bytes written then we can't keep the connection alive

        return declaredLength == (this.outputStream.getByteCount()
                      - this.headerBytesWritten);
    }//end keepAlivePossible

    /**
     * Method used to return whether the header have been written for the
     * request
     */
    protected boolean haveHeadersBeenWritten() {
        return this.headersWritten;
    }//end haveHeadersBeenWritten


    public Locale getLocale() {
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
        this.headers.add(name, value);
    }

    public void setBufferSize(int size) {
        throw new Error("not implemented");
    }

    public void setLocale(Locale loc) {
        throw new Error("not implemented");
    }
    
    public void addMimeHeaders(MimeHeaders header) throws IOException{
        
        int size = header.size();
        for(int i=0; i<size;i++){
            MimeHeaderField headerfield = header.getField(i);
            addHeader(headerfield.getName(), headerfield.getValue());
        }
    }
    
    public void endResponse() throws IOException{
        finish();
    }
    
    public void endHeaders() throws  IOException{
    }
    
    public ServletOutputStream getServletOutputStream() throws IOException {
        return this.outputStream;
    }
    
    public void recycle() {
        try{
            next(true);
        }catch(IOException e){
        }
    }
    
    public void doWrite(byte[] data, int off, int len) throws IOException{
        
        // the rest of a body that is being compressed as one stream
        if (gzip != null) {
            gzip.write(data, off, len);
            return;
        }
        if(compress.equalsIgnoreCase("on"))
        {
            if(isCompressable())
            {
                compressOutput(data, off, len);
            }
            else
            {
                outputStream.write(data, off, len);
                outputStream.flush();
            }
        }
        else if(compress.equalsIgnoreCase("force"))
        {
            String encoding = headers.getValue("Content-Encoding");
            if (encoding != null && encoding.indexOf("gzip") != -1)
            {
                outputStream.write(data, off, len);
                outputStream.flush();
            }
            else
                compressOutput(data, off, len);
        }
        else
        {
            outputStream.write(data, off, len);
            outputStream.flush();
        }
    }
    
    
    private boolean isCompressable() {
        
        int compressionMinSize = MelneTixConfig.getCompressionMinSize();
        String[] compressableMimeTypes = MelneTixConfig.getCompressableMimeTypes();

        String contentEncoding = headers.getValue("Content-Encoding"); 
        if (contentEncoding != null)
            if (contentEncoding.indexOf("gzip") != -1)
                return false;
        
        int contentLength = headers.getInt("Content-Length");
        if (contentLength != -1 && contentLength <= compressionMinSize)
            return false;

        if (compressableMimeTypes == null)
            return false;

        return startsWithStringArray(compressableMimeTypes,
                                     headers.getValue("Content-Type"));
        
    } //isCompressable
    
    
    private boolean startsWithStringArray(String strings[], String str) {
        
        if (str == null)
            return false;
        
        for (int i = 0; i < strings.length; i++)
        {
            if (str.startsWith(strings[i]))
            {
                return true;
            }   
        }
        return false;
    }
    
    public void setCompress(String c) {
            compress = c;
    }
    
    private void compressOutput(byte[] data, int off, int len) throws IOException {
        headers.set("Content-Encoding", "gzip");
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // A body that comes in several writes is compressed as one stream; its length is not
            // known, so the connection ends with it.
            if (!headersWritten && headers.getInt("Content-Length") != len) {
                headers.remove("Content-Length");
                gzip = new GZIPOutputStream(outputStream);
                gzip.write(data, off, len);
                return;
            }
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(data, off, len);
            gos.close();
            // When this write is the whole body, the length sent is that of the compressed body.
            if (!headersWritten)
                headers.set("Content-Length", Integer.toString(bos.size()));
            bos.writeTo(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            throw ServletIOException.rethrow(e);
        }
    }
    
    private String compress = null;    

    private GZIPOutputStream gzip = null;
    
}//end HttpResponse
