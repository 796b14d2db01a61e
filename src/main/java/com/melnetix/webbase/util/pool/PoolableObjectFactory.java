package com.melnetix.webbase.util.pool;

/**
 * Makes, checks and disposes of the objects of an object pool.
 */
public interface PoolableObjectFactory {
    Object makeObject() throws Exception;

    void destroyObject(Object obj) throws Exception;

    boolean validateObject(Object obj);

    void activateObject(Object obj) throws Exception;

    void passivateObject(Object obj) throws Exception;
}
