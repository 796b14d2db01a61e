package com.melnetix.webbase.util.requestreply;

import java.io.IOException;

/**
 * No reply came within the request's time-out.
 */
public class TimeoutException extends IOException {

    public TimeoutException(String msg) {
        super(msg);
    }
}
