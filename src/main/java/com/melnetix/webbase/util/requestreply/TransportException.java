package com.melnetix.webbase.util.requestreply;

/**
 * The request could not be sent, or its connection failed before the reply came.
 */
public class TransportException extends TimeoutException {

    public TransportException(String msg) {
        super(msg);
    }
}
