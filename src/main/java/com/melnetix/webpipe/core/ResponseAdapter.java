package com.melnetix.webpipe.core;

import com.melnetix.webpipe.util.MimeHeaders;

import java.io.IOException;

import javax.servlet.ServletOutputStream;

/**
 * What a front end's response object takes from the webpipe Response: status, headers, body.
 */
public interface ResponseAdapter {

    public void setStatus(int status, String message) throws IOException;

    public void addHeader(String name, String value) throws IOException;

    public void addMimeHeaders(MimeHeaders headers) throws IOException;

    /** Called once after the status and headers, before the first body byte. */
    public void endHeaders() throws IOException;

    public void endResponse() throws IOException;

    public ServletOutputStream getServletOutputStream() throws IOException;

    /** Writes body bytes; compression, when on, happens here. */
    public void doWrite(byte[] buffer, int off, int len) throws IOException;

    public void recycle() throws IOException;
}
