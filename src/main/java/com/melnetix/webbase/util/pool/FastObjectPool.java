/*
 * Pools objects made by a PoolableObjectFactory. borrowObject reuses the most recently returned
 * idle object or makes a new one. returnObject keeps an object only if it validates, the pool is
 * open and fewer than maxIdle are idle. Factory calls run outside the lock, which guards only the
 * idle list and the closed flag.
 */
package com.melnetix.webbase.util.pool;

import java.util.LinkedList;

/**
 * A thread-safe pool keeping at most a given number of idle objects made by a factory.
 */
public class FastObjectPool {
    private final PoolableObjectFactory factory;
    private final int maxIdle;
    private final LinkedList idle = new LinkedList();
    private boolean closed;

    public FastObjectPool(PoolableObjectFactory factory, int maxIdle) {
        this.factory = factory;
        this.maxIdle = maxIdle;
    }

    /**
     * If activation fails, the object is destroyed and the activation exception is rethrown, so
     * the caller never receives an object that failed activation.
     */
    public Object borrowObject() throws Exception {
        Object obj = null;
        synchronized (this) {
            if (!idle.isEmpty()) obj = idle.removeFirst();
        }
        if (obj == null) obj = factory.makeObject();
        try {
            factory.activateObject(obj);
        } catch (Exception e) {
            try {
                factory.destroyObject(obj);
            } catch (Exception ignored) {
            }
            throw e;
        }
        return obj;
    }

    public void returnObject(Object obj) throws Exception {
        boolean keep = factory.validateObject(obj);
        if (keep) factory.passivateObject(obj);
        synchronized (this) {
            if (keep && !closed && idle.size() < maxIdle) {
                idle.addFirst(obj);
                return;
            }
        }
        factory.destroyObject(obj);
    }

    /**
     * After close, returnObject destroys every object handed back, because the closed check fails.
     */
    public void close() throws Exception {
        Object[] objs;
        synchronized (this) {
            closed = true;
            objs = idle.toArray();
            idle.clear();
        }
        for (int i = 0; i < objs.length; i++) factory.destroyObject(objs[i]);
    }
}
