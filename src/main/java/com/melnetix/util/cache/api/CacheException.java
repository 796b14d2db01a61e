/*
 * Checked exception, so callers of pin, setSize and entry creation must handle or declare it.
 */
package com.melnetix.util.cache.api;

/**
 * 缓存异常，可能是操作缓存实体或者缓存本身的异常
 */
public class CacheException extends Exception {
    public CacheException() {
        super();
    }

    public CacheException(String message) {
        super(message);
    }

}
