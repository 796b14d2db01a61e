package com.melnetix.webbase.util.net;

/**
 * Serves the connections of a PoolTcpEndpoint: processConnection reads one connection until it ends.
 */
public interface TcpConnectionHandler {

    void setServer(Object server);

    void setAttribute(String name, Object value);

    /** Per-thread data handed to processConnection. */
    Object[] init();

    void processConnection(TcpConnection connection, Object[] thData);
}
