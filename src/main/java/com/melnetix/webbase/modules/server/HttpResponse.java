package com.melnetix.webbase.modules.server;

import com.melnetix.webbase.core.Response;

import java.net.Socket;

/**
 * An engine response written to the servlet part's front end.
 */
public class HttpResponse extends Response {
    protected Socket socket;

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }
}
