/*
 * Checked exception with a message, constructible only from within its package.
 */
package com.melnetix.upload;

/**
 * 该类提供了与 smartUpload 相关的异常。
 */
public class SmartUploadException extends Exception {
    SmartUploadException(String s) {
        super(s);
    }
}
