package com.melnetix.security.util;

/**
 * This is a general exception that can be thrown by the Encryptor class.
 */
public class EncryptorException extends Exception {

    /**
     * Constructor
     */
    public EncryptorException() {
        super();
    }

    /**
     * Constructor
     */
    public EncryptorException(String errorMsg) {
        super(errorMsg);
    }
}
