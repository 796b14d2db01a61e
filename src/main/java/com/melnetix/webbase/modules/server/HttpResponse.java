package com.melnetix.webbase.modules.server;

import com.melnetix.webbase.core.Response;

import java.io.IOException;
import java.net.Socket;

/**
 * An engine response written to the servlet part's front end.
 */
public class HttpResponse extends Response {
    protected Socket socket;
    protected com.melnetix.webpipe.core.Response response30;

    /** The front end's response that the status, headers and body go to. */
    public void setResponse30(com.melnetix.webpipe.core.Response response30) {
        this.response30 = response30;
    }

    /** Hands the status and headers to the front end's response before the first body byte. */
    protected void sendHeaders() throws IOException {
        if (response30 == null)
            return;
        response30.setStatus(getStatus());
        for (int i = 0; i < headers.size(); i++)
            response30.getMimeHeaders().addHeader(headers.getName(i), headers.getValue(i));
    }

    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }
}
