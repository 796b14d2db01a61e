/*
 * Gives each instance a distinct integer from a shared static counter; equality and hashing use
 * only that integer.
 */
package com.melnetix.tongServer.decorator;

/**
 * 参与者工厂类标识实现
 * 
 * 
 */
public class DecoratorFactoryId {
    private static int seed = 1;

    private int id = 0;

    /**
     * The class-level lock keeps concurrent constructors from taking the same value, and the first
     * id handed out is 1.
     */
    private static synchronized int getNextId() {
        return seed++;
    }

    public DecoratorFactoryId() {
        id = getNextId();
    }

    public boolean equals(Object o) {
        if (o instanceof DecoratorFactoryId) {
            return ((DecoratorFactoryId) o).id == id;
        }
        return false;
    }

    public int hashCode() {
        return id;
    }
}
