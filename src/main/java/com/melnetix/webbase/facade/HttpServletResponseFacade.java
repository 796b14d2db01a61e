/*
 * Adapts an engine Response to HttpServletResponse. Bytes from getOutputStream and chars from
 * getWriter both end up in Response.write, and headers and status go through the Response's
 * setters, so its commit and include rules apply. The writer buffers chars of its own, so every
 * call that commits, resets or ends the body flushes or drops it first.
 */
package com.melnetix.webbase.facade;

import com.melnetix.webbase.core.Response;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet API view of an engine response.
 */
public class HttpServletResponseFacade implements HttpServletResponse {
    private final Response res;
    private ServletOutputStream stream;
    private PrintWriter writer;
    /**
     * Charset the writer is built with; setContentType updates it, but a writer that already
     * exists keeps the old one.
     */
    private String encoding = "ISO-8859-1";
    private Locale locale = Locale.getDefault();

    public HttpServletResponseFacade(Response res) {
        this.res = res;
    }

    public Response getRealResponse() {
        return res;
    }

    /** Drops the writer of the last request. */
    public void recycle() {
        // The stream is kept because it holds no state beyond the Response it writes to.
        writer = null;
        encoding = "ISO-8859-1";
        locale = Locale.getDefault();
    }

    public void flushWriter() {
        if (writer != null) writer.flush();
    }

    public String getCharacterEncoding() { return encoding; }

    public ServletOutputStream getOutputStream() {
        if (stream == null) {
            stream = new ServletOutputStream() {
                public void write(int b) throws IOException {
                    res.write(new byte[] { (byte) b }, 0, 1);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    res.write(b, off, len);
                }
            };
        }
        return stream;
    }

    public PrintWriter getWriter() throws IOException {
        if (writer == null) writer = new PrintWriter(new OutputStreamWriter(getOutputStream(), encoding));
        return writer;
    }

    public void setContentLength(int len) { res.setHeader("Content-Length", String.valueOf(len)); }

    public void setContentType(String type) {
        int cs = type.toLowerCase().indexOf("charset=");
        // Takes everything after charset= with quotes removed; text/html; charset="UTF-8" sets
        // UTF-8.
        if (cs >= 0) encoding = type.substring(cs + 8).trim().replace("\"", "");
        res.setHeader("Content-Type", type);
    }

    public void setBufferSize(int size) { res.setBufferSize(size); }
    public int getBufferSize() { return res.getBufferSize(); }

    public void flushBuffer() throws IOException {
        // Chars still in the writer must reach the body before it is committed and sent.
        flushWriter();
        res.flushBuffer();
    }

    public void resetBuffer() {
        // The pending chars are flushed into the body first, so they are thrown away with it
        // instead of turning up later.
        flushWriter();
        res.resetBuffer();
    }
    public boolean isCommitted() { return res.isCommitted(); }

    public void reset() {
        res.reset();
        // The encoding stays as set; only a new writer is made on the next getWriter.
        writer = null;
    }

    public void setLocale(Locale loc) {
        locale = loc;
        // The underscore form en_US becomes en-US for the header.
        res.setHeader("Content-Language", loc.toString().replace('_', '-'));
    }

    public Locale getLocale() { return locale; }
    public void addCookie(Cookie cookie) { res.addCookie(cookie); }
    public boolean containsHeader(String name) { return res.getHeader(name) != null; }
    /**
     * URLs come back unchanged; no session id is ever added.
     */
    public String encodeURL(String url) { return url; }
    public String encodeRedirectURL(String url) { return url; }
    public String encodeUrl(String url) { return url; }
    public String encodeRedirectUrl(String url) { return url; }

    public void sendError(int sc, String msg) throws IOException {
        // Drops the writer so its pending chars do not land after the error page.
        writer = null;
        res.sendError(sc, msg);
    }

    public void sendError(int sc) throws IOException { sendError(sc, null); }
    public void sendRedirect(String location) throws IOException { res.sendRedirect(location); }

    private static String date(long date) {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe; times
        // are written in GMT.
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date(date));
    }

    public void setDateHeader(String name, long date) { res.setHeader(name, date(date)); }
    public void addDateHeader(String name, long date) { res.addHeader(name, date(date)); }
    public void setHeader(String name, String value) { res.setHeader(name, value); }
    public void addHeader(String name, String value) { res.addHeader(name, value); }
    public void setIntHeader(String name, int value) { res.setHeader(name, String.valueOf(value)); }
    public void addIntHeader(String name, int value) { res.addHeader(name, String.valueOf(value)); }
    public void setStatus(int sc) { res.setStatus(sc, null); }
    public void setStatus(int sc, String sm) { res.setStatus(sc, sm); }
}
