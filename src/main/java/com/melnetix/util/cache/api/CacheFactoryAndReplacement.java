/*
 * Strategy behind a cache: creates entries for long or object ids and removes them. Both create
 * methods may refuse an id kind with UnsupportedOperationException or fail with CacheException.
 */
package com.melnetix.util.cache.api;

import java.util.Iterator;

/**
 * 缓存工厂与替换
 */
public interface CacheFactoryAndReplacement {
    CacheEntry createCacheEntry(long lid) throws UnsupportedOperationException,
        CacheException;

    CacheEntry createCacheEntry(Object oid) throws UnsupportedOperationException,
        CacheException;

    void removeCacheEntry(CacheEntry ce);

    // 缓存实体被释放
    void unpinned(CacheEntry ce);

    // 迭代（清理的）缓存实体的引用
    Iterator iterateRecyclable();
}
