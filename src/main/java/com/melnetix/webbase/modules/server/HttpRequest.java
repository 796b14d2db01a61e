package com.melnetix.webbase.modules.server;

import com.melnetix.webbase.core.Request;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * An engine request read by the servlet part's front end; reset for each use.
 */
public class HttpRequest extends Request {
    protected Socket socket;
    protected com.melnetix.webpipe.core.Request request30;

    /** The front end's request this engine request is read from. */
    public void setRequest30(com.melnetix.webpipe.core.Request request30) {
        this.request30 = request30;
    }

    /** Starts a new use: clears the last request and response, then takes the connection. */
    public void setSocketAndStreams(Socket socket, InputStream in, OutputStream out) {
        recycle();
        if (response != null) {
            response.recycle();
            response.setOutputStream(out);
        }
        this.socket = socket;
        this.in = in;
        if (socket != null) {
            remoteAddr = socket.getInetAddress().getHostAddress();
            remoteHost = remoteAddr;
            serverName = socket.getLocalAddress().getHostName();
            serverPort = socket.getLocalPort();
        }
    }

    public Socket getSocket() {
        return socket;
    }
}
