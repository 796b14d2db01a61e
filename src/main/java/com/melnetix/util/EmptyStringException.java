package com.melnetix.util;

/**
 * This exception indicates that a parameter was null or an empty string.
 *
 */
public class EmptyStringException extends IllegalArgumentException {
    /**
     * Construct an EmptyStringException and populates it with specified String
     * object.
     *
     * @param str The String object.
     */
    public EmptyStringException(String str) {
        super(str);
    }


    /**
     * Construct an EmptyStringException.
     */
    public EmptyStringException() {
        super();
    }
}
