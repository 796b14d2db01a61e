/*
 * Tags each decorator with a distinct integer from its own static counter, separate from the
 * factory id counter.
 */
package com.melnetix.tongServer.decorator;

/**
 * 参与者标识实现
 * 
 * 
 */
public class DecoratorId {
    private static int seed = 1;

    private int id = 0;

    private static synchronized int getNextId() {
        return seed++;
    }

    public DecoratorId() {
        id = getNextId();
    }

    public boolean equals(Object o) {
        if (o instanceof DecoratorId) {
            return ((DecoratorId) o).id == id;
        }
        return false;
    }

    /**
     * Returning the id keeps hashing consistent with equals.
     */
    public int hashCode() {
        return id;
    }
}
