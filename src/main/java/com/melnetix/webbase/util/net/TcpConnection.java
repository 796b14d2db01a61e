package com.melnetix.webbase.util.net;

import java.net.Socket;

/**
 * One TCP connection of a PoolTcpEndpoint, accepted or opened.
 */
public class TcpConnection {
    private Socket socket;

    public TcpConnection(Socket socket) {
        this.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }
}
