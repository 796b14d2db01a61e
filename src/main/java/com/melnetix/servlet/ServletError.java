/*
 * Turns an exception, or a message wrapped in a plain Exception, into a fatal error.
 */
package com.melnetix.servlet;

import com.pelbevia.util.FatalExceptionError;

public class ServletError extends FatalExceptionError {
    public ServletError(Exception exception) {
        super(exception);
    }

    public ServletError(String message) {
        super(new Exception(message));
    }
} // ServletError
