package com.melnetix.teas.service;

/**
 * Thrown when a teas service cannot be found, initialised, started or stopped.
 */
public class ServiceException extends Exception {

    public ServiceException(String msg) {
        super(msg);
    }

    public ServiceException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
