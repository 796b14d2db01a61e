package com.melnetix.util;

/**
 * Unchecked, so it can be thrown from any method without a throws clause, with or without a
 * message.
 */
public class UnreachableStatementException extends RuntimeException {
    public UnreachableStatementException(String message) {
        super(message);
    }
    public UnreachableStatementException() {
        super();
    }
}
