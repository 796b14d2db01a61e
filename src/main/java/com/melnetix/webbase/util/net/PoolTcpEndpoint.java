package com.melnetix.webbase.util.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Vector;

/**
 * A TCP endpoint: listens on its address and port and gives each accepted connection, and each
 * connection it opens to a peer, a thread that reads it through the connection handler.
 */
public class PoolTcpEndpoint implements Runnable {
    private TcpConnectionHandler handler;
    private InetAddress address;
    private int port;
    private int soLinger = -1;
    private ServerSocket serverSocket;
    private Thread acceptThread;
    private volatile boolean running;
    private final Vector sockets = new Vector();

    public void setConnectionHandler(TcpConnectionHandler handler) {
        this.handler = handler;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** null listens on all addresses. */
    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void setSoLinger(int soLinger) {
        this.soLinger = soLinger;
    }

    public void startEndpoint() throws IOException {
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(address, port));
        running = true;
        acceptThread = new Thread(this, "PoolTcpEndpoint " + serverSocket.getLocalSocketAddress());
        acceptThread.setDaemon(true);
        acceptThread.start();
    }

    /** Closes the listening socket and every connection still open. */
    public void stopEndpoint() {
        running = false;
        try {
            if (serverSocket != null) serverSocket.close();
        } catch (IOException e) {
        }
        Object[] all = sockets.toArray();
        for (int i = 0; i < all.length; i++) {
            try {
                ((Socket) all[i]).close();
            } catch (IOException e) {
            }
        }
    }

    public void run() {
        while (running) {
            try {
                serve(serverSocket.accept());
            } catch (IOException e) {
                if (!running) return;
            }
        }
    }

    /** Opens a connection to a peer; a thread reads what comes back on it (the replies). */
    public TcpConnection getConnection(InetAddress addr, int port) throws IOException {
        Socket s = new Socket(addr, port);
        return serve(s);
    }

    private TcpConnection serve(final Socket s) throws IOException {
        if (soLinger >= 0) s.setSoLinger(true, soLinger);
        final TcpConnection con = new TcpConnection(s);
        sockets.addElement(s);
        Thread t = new Thread("TcpConnection " + s.getRemoteSocketAddress()) {
            public void run() {
                try {
                    handler.processConnection(con, handler.init());
                } finally {
                    sockets.removeElement(s);
                    try {
                        s.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return con;
    }
}
