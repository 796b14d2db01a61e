/*
 * Checked failure of the engine; the cause-only constructor takes the cause's toString as its
 * message.
 */
package com.melnetix.webbase.core;

/**
 * A failure of the web engine.
 */
public class WebbaseException extends Exception {
    public WebbaseException(String msg) {
        super(msg);
    }

    public WebbaseException(Throwable cause) {
        super(cause.toString(), cause);
    }

    public WebbaseException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
