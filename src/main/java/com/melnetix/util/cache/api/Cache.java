/*
 * Cache contract in which entries are pinned by a long id. Creating and replacing entries is
 * delegated to a CacheFactoryAndReplacement set on the cache.
 */
package com.melnetix.util.cache.api;

public interface Cache {
    int CACHEIDTYPELONG   = 1;
    int CACHEIDTYPEOBJECT = 2;

    void setCacheFactoryAndReplacement(CacheFactoryAndReplacement cfar);
    CacheFactoryAndReplacement getCacheFactoryAndReplacement();

    void setSize(int count) throws CacheException;
    int getSize();
    int getIdType();
    CacheEntry pin(long lid) throws CacheException;
}
