package com.melnetix.webpipe.core;

import java.io.IOException;
import java.net.Socket;

import javax.servlet.ServletInputStream;

/**
 * What a front end's request object gives to the webpipe Request.
 */
public interface RequestAdapter {

    public Socket getSocket();

    public String getRequestURI();

    public String getMethod();

    public String getProtocol();

    public String getQueryString();

    public String getScheme();

    public ServletInputStream getInputStream() throws IOException;

    public void recycle();
}
