/*
 * Holds one response's status, headers and body while a servlet writes it, and sends them out
 * through flushBuffer. The first flush commits status and headers, and any later write that pushes
 * the body past bufferSize flushes again. Status and header changes are dropped once the response
 * is committed, or while an include is running (includeDepth above zero), but body writes still go
 * through. Instances are reused: recycle clears the per-request state, and getFacade keeps handing
 * out the same servlet-API wrapper.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.facade.HttpServletResponseFacade;
import com.melnetix.webbase.util.http.MimeHeaders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * A response inside the engine: status, headers and a body buffer written to the front end's
 * stream when committed.
 */
public class Response {
    protected Request request;
    protected int status = HttpServletResponse.SC_OK;
    protected String message;
    protected final MimeHeaders headers = new MimeHeaders();
    protected final ByteArrayOutputStream body = new ByteArrayOutputStream();
    protected int bufferSize = 8192;
    protected boolean committed;
    protected OutputStream out;
    /**
     * Count of nested includes, not a flag, so an include inside an include still blocks header
     * changes until the outer one returns.
     */
    protected int includeDepth;
    protected HttpServletResponseFacade facade;

    public void recycle() {
        status = HttpServletResponse.SC_OK;
        message = null;
        headers.recycle();
        body.reset();
        committed = false;
        out = null;
        includeDepth = 0;
        if (facade != null) facade.recycle();
    }

    public Request getRequest() { return request; }
    public void setRequest(Request r) { request = r; }
    public int getStatus() { return status; }
    public String getMessage() { return message; }
    public MimeHeaders getMimeHeaders() { return headers; }
    public String getHeader(String name) { return headers.getHeader(name); }
    public OutputStream getOutputStream() { return out; }
    public void setOutputStream(OutputStream out) { this.out = out; }
    public boolean isCommitted() { return committed; }
    public int getBufferSize() { return bufferSize; }
    public void setBufferSize(int size) { bufferSize = size; }
    public boolean isIncluded() { return includeDepth > 0; }
    /**
     * Calls must come in pairs, true before and false after; an unpaired call leaves includeDepth
     * off by one for the rest of the request.
     */
    public void setIncluded(boolean b) { includeDepth += b ? 1 : -1; }

    public void setStatus(int status, String message) {
        if (isIncluded()) return;
        this.status = status;
        this.message = message;
    }

    public void addHeader(String name, String value) {
        if (!committed && !isIncluded()) headers.addValue(name).setString(value);
    }

    public void setHeader(String name, String value) {
        if (!committed && !isIncluded()) headers.setValue(name, value);
    }

    public void addCookie(Cookie c) {
        StringBuffer sb = new StringBuffer(c.getName()).append('=').append(c.getValue());
        if (c.getPath() != null) sb.append("; Path=").append(c.getPath());
        if (c.getDomain() != null) sb.append("; Domain=").append(c.getDomain());
        if (c.getMaxAge() >= 0) sb.append("; Max-Age=").append(c.getMaxAge());
        if (c.getSecure()) sb.append("; Secure");
        // Goes through addHeader, so a cookie added after commit or during an include is silently
        // dropped.
        addHeader("Set-Cookie", sb.toString());
    }

    /** Sends the id of a new session in the JSESSIONID cookie, for the context's path. */
    public void addSessionCookie(Request req, ServerSession s) {
        Cookie c = new Cookie("JSESSIONID", s.getId().toString());
        String path = req.getContext().getPath();
        c.setPath(path.length() == 0 ? "/" : path);
        addCookie(c);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        body.write(b, off, len);
        // Example: with bufferSize 8192, a body at 8000 bytes plus a 500-byte write reaches 8500
        // and is flushed, which also commits the response.
        if (body.size() > bufferSize) flushBuffer();
    }

    public void resetBuffer() {
        if (committed) throw new IllegalStateException("Response already committed");
        body.reset();
    }

    public void reset() {
        resetBuffer();
        status = HttpServletResponse.SC_OK;
        message = null;
        headers.recycle();
    }

    /** Commits the status and headers on the first call, then writes the buffered body. */
    public void flushBuffer() throws IOException {
        if (!committed) {
            // Runs before committed is set, so any header change beforeBody makes still takes
            // effect; setHeader and addHeader ignore calls once committed is true.
            if (request != null && request.getContextManager() != null) request.getContextManager().beforeBody(request, this);
            committed = true;
            sendHeaders();
        }
        if (out != null && body.size() > 0) {
            body.writeTo(out);
            out.flush();
        }
        // Also clears the body when out is null, so that output is discarded rather than kept.
        body.reset();
    }

    /** Hands status and headers to the front end; the engine keeps them here for it to read. */
    protected void sendHeaders() throws IOException {
    }

    /** Ends the response: a body that fits in the buffer gets its Content-Length. */
    public void finish() throws IOException {
        // Pushes chars still held in the servlet's writer into body first; otherwise they would be
        // missing from the length and from the output.
        if (facade != null) facade.flushWriter();
        // Only an uncommitted response still has its whole body in the buffer. Example: 3000 bytes
        // with an 8192 buffer gives Content-Length 3000, while a body that already overflowed was
        // flushed without one.
        if (!committed && headers.getHeader("Content-Length") == null) {
            headers.setValue("Content-Length", String.valueOf(body.size()));
        }
        flushBuffer();
    }

    /** Replaces the body with a short HTML page for an error status. */
    public void sendError(int code, String msg) throws IOException {
        if (committed) throw new IllegalStateException("Response already committed");
        body.reset();
        // Drops the servlet's writer so chars it still holds are not flushed after the error page.
        if (facade != null) facade.recycle();
        status = code;
        message = msg;
        headers.setValue("Content-Type", "text/html");
        headers.removeHeader("Content-Length");
        String text = "<html><head><title>Error " + code + "</title></head><body><h1>Error " + code + "</h1>"
                + (msg == null ? "" : "<p>" + msg.replace("&", "&amp;").replace("<", "&lt;") + "</p>") + "</body></html>";
        byte[] b = text.getBytes("ISO-8859-1");
        body.write(b, 0, b.length);
    }

    public void sendRedirect(String location) throws IOException {
        if (committed) throw new IllegalStateException("Response already committed");
        body.reset();
        status = HttpServletResponse.SC_MOVED_TEMPORARILY;
        headers.setValue("Location", location);
    }

    public HttpServletResponseFacade getFacade() {
        if (facade == null) facade = new HttpServletResponseFacade(this);
        return facade;
    }
}
