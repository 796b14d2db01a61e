/*
 * Keeps a stack of reusable entity contexts built by a JEntityFactory, with an optional FIFO
 * semaphore capping how many are out at once. Callers set the factory, sizes and strict flag, then
 * call init to build the semaphore and pre-fill minSize instances. get takes a permit, then pops
 * an instance or creates one; free clears it and pushes it back, or discards it once maxSize are
 * pooled, returning the permit either way.
 */
package com.melnetix.teas_ejb.container;

import EDU.oswego.cs.dl.util.concurrent.FIFOSemaphore;

import com.melnetix.common.GlobalConstant;

import java.rmi.RemoteException;
import java.util.LinkedList;

import javax.ejb.EJBException;
import javax.naming.Context;

public class EntityPool {
    private FIFOSemaphore strictMaxSize;
    /**
     * Never changed here, so a strict get waits up to Long.MAX_VALUE milliseconds for a permit.
     */
    private long strictTimeout = Long.MAX_VALUE;
    protected JEntityFactory factory;
    protected LinkedList pool = new LinkedList();
    protected int currentIndex = -1;
    protected int maxSize = GlobalConstant.TEAS_EJB_DEFAULT_MAX_POOL_SIZE;
    protected int minSize = 0;
    protected boolean reclaim = false;
    protected volatile int overMin = 0;
    protected volatile int overMax = 0;
    /**
     * Cleared by setMinSize so that the next init refills the stack; set once init has refilled
     * it.
     */
    protected boolean minSizeInitialized = false;
    protected boolean maxSizeInitialized = false;
    protected boolean isStrict = false;

    public void setJEntityFactory(JEntityFactory factory) {
        this.factory = factory;
    }

    public JEntityFactory getJEntityFactory() {
        return this.factory;
    }
    
    public int getCurrentSize() {
        return pool.size();
    }

    public int getMaxSize() {
        return this.maxSize;
    }

    public void setStrict(boolean isStrict) {
        this.isStrict = isStrict;
    }

    /**
     * Non-positive values are ignored, leaving the previous maximum.
     */
    public void setMaxSize(int max) {
        if (max > 0) {
            maxSize = max;
            maxSizeInitialized = false;
        }
    }

    public void setMinSize(int min) {
        if (min >= 0) {
            minSize = min;
            minSizeInitialized = false;
        }
    }

    public void init() {
    	
    	// The semaphore is sized from maxSize only here, so setStrict and setMaxSize must come
    	// before init.
    	if (isStrict) {
    		this.strictMaxSize = new FIFOSemaphore(maxSize);
    	}

        if (maxSizeInitialized == false) {
            maxSizeInitialized = true;
        }
        // With minSize 3, the stack is emptied and three create calls run under the pool lock.
        if (minSizeInitialized == false) {
            currentIndex = -1;
            minSizeInitialized = true;
            synchronized (pool)
                    {
                pool.clear();
                for (int i = 0; i < minSize; i++)
                            pool.addFirst(create() );
            }
        }
    }

    public JEntityContext get() {
        try {
            // A strict get holds one permit until free or discard releases it; a timeout becomes
            // an EJBException.
            if (strictMaxSize != null && strictMaxSize.attempt(strictTimeout) == false) {
            throw new EJBException("Failed to acquire the pool semaphore, strictTimeout=" +
                                       strictTimeout);
            	}
        synchronized (pool)
            {
                if (!pool.isEmpty()) {
                    return (JEntityContext)pool.removeFirst();
                }
            }
        }
        catch (EJBException ex) {
            // Rethrown as-is so the catch below does not wrap the timeout message.
            throw ex;
        }
        catch (Exception ex) {
            throw new EJBException(ex);
           }
        // Reached on an empty stack, so a non-strict pool can hand out more than maxSize
        // instances.
        return create();

    }

    /**
     * Return a used instance back into the pool.
     */
    public void free(JEntityContext entity) {

        entity.clear();

        try {
        synchronized (pool)
            {
                // Pushing to the front means the most recently freed instance is the next one get
                // returns.
                if (pool.size() < maxSize) {
                    pool.addFirst(entity);
                }
                else {
                    // discard already gives back the permit taken by get.
                    discard(entity);
                    return;
                }
            }
            if (strictMaxSize != null) {
            strictMaxSize.release();
        	}
        }
        catch (Exception e) {
        }

    }

    /**
     * Remove instance from (cleared) instance pool.
     */
    public void discard(JEntityContext entity) {
        if (strictMaxSize != null) {
            strictMaxSize.release();
        }
        try {
            // Failures are swallowed, so discarding never throws.
            entity.getInstance().unsetEntityContext();
        }
        catch (Exception e) {
        }
    }

    public int getMaximumSize() {
        return maxSize;
    }

    public boolean getStrictMaximumSize() {
        return strictMaxSize != null;
    }

    public long getStrictTimeout() {
        return strictTimeout;
    }


    /**
     * Runs creation under the container's class loader and the factory's component context,
     * restoring both in finally; any exception prints its trace and yields null.
     */
    protected JEntityContext create() {
        Context ctx = null;
        ClassLoader oldLoader = null;
        try {
            oldLoader = Thread.currentThread().getContextClassLoader();
            Thread.currentThread().setContextClassLoader(factory.getContainer().getClassLoader());
            ctx = factory.setComponentContext();
            return factory.createNewInstance();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        } finally {
            factory.resetComponentContext(ctx);
            Thread.currentThread().setContextClassLoader(oldLoader);
        }
    }


    /**
     * Clear and free the pool for garbage collection.
     */

    protected void destroyService() throws Exception {
        // Only instances sitting in the stack are unset; ones handed out by get and not yet freed
        // are untouched.
        freeAll();
        factory = null;
    }

    private void freeAll() {
        synchronized (pool) {
            while (!pool.isEmpty()) {
                JEntityContext entity = (JEntityContext)pool.removeFirst();

                try {
                    entity.getInstance().unsetEntityContext();
                }
                catch (EJBException ex) {
                   }
                catch (RemoteException ex) {
                }
            }
        }
    }
}
