/*
 * Entry held by a cache, identified by a long or an object id. Either id getter may throw
 * UnsupportedOperationException. The access-mode constants are separate bits, so they can be
 * combined with |.
 */
package com.melnetix.util.cache.api;

public interface CacheEntry {
    int ACCESSMODEREAD = 0x1;
    int ACCESSMODEWRITE = 0x2;

    long getLId() throws UnsupportedOperationException;
    Object getOId() throws UnsupportedOperationException;
    void touch(int accessMode);
    boolean isPinned();
    void pin() throws CacheException;
    void unpin() throws CacheException;
    Object getObject();
    void setObject(Object o);
}
