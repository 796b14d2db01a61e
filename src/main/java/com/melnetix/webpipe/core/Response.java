package com.melnetix.webpipe.core;

import com.pelbevia.http.HttpStatus;
import com.melnetix.webpipe.util.MimeHeaders;

import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

/**
 * A response on its way from the web engine to a front end (through its ResponseAdapter).
 * The engine sets the status and headers here and then writes the body to getOutputStream();
 * before the first body byte leaves, the status and headers are handed to the adapter
 * (setStatus, addMimeHeaders, endHeaders) unless omitted. Body bytes are buffered and go to the
 * adapter's doWrite, where compression lives.
 */
public class Response {

    protected static final int BUFFER_SIZE = 8192;

    protected ResponseAdapter adapter;
    protected Request request;
    protected int status = HttpServletResponse.SC_OK;
    protected MimeHeaders headers = new MimeHeaders();
    protected boolean omitHeaders = false;
    protected boolean headersSent = false;
    protected byte[] buffer = new byte[BUFFER_SIZE];
    protected int count = 0;
    protected ServletOutputStream out = new BodyStream();

    public Response() {
    }

    public void setResponseAdapter( ResponseAdapter a ) {
	adapter = a;
    }

    public void setRequest( Request r ) {
	request = r;
    }

    public int getStatus() {
	return status;
    }

    /** Set by the engine before the body is written. */
    public void setStatus( int status ) {
	this.status = status;
    }

    /** The headers the engine adds before the body is written. */
    public MimeHeaders getMimeHeaders() {
	return headers;
    }

    /** No status line nor headers are handed on (HTTP/0.9). */
    public void setOmitHeaders( boolean omit ) {
	omitHeaders = omit;
    }

    public ServletOutputStream getOutputStream() {
	return out;
    }

    /** Hands status and headers to the adapter, once. */
    protected void sendHeaders() throws IOException {
	if (headersSent) return;
	headersSent = true;
	if (omitHeaders) return;
	adapter.setStatus(status, HttpStatus.getStatusMsg(status));
	adapter.addMimeHeaders(headers);
	adapter.endHeaders();
    }

    /** Sends the headers if not yet sent and the buffered body bytes. */
    protected void flushBuffer() throws IOException {
	sendHeaders();
	if (count > 0) {
	    int n = count;
	    count = 0;
	    adapter.doWrite(buffer, 0, n);
	}
    }

    /** Ends the engine's part: headers and the rest of the body go to the adapter. */
    public void finish() throws IOException {
	flushBuffer();
    }

    public void endResponse() throws IOException {
	adapter.endResponse();
    }

    /** Clears this response; the adapter belongs to its front end, which recycles it. */
    public void recycle() {
	adapter = null;
	request = null;
	status = HttpServletResponse.SC_OK;
	headers = new MimeHeaders();
	omitHeaders = false;
	headersSent = false;
	count = 0;
    }

    /** The body stream handed to the engine. */
    protected class BodyStream extends ServletOutputStream {

	public void write(int b) throws IOException {
	    if (count == buffer.length) flushBuffer();
	    buffer[count++] = (byte)b;
	}

	public void write(byte[] b, int off, int len) throws IOException {
	    if (len > buffer.length - count) {
		flushBuffer();
		if (len >= buffer.length) {
		    adapter.doWrite(b, off, len);
		    return;
		}
	    }
	    System.arraycopy(b, off, buffer, count, len);
	    count += len;
	}

	public void flush() throws IOException {
	    flushBuffer();
	}
    }
}
