/*
 * Wraps another PriorityQueue and makes every call, including toString, while holding the wrapped
 * queue's monitor, so calls through the wrapper never overlap. A check such as isEmpty followed by
 * pop is still two separate locks. Callers needing them together must synchronize on the same
 * wrapped object, and direct calls on the wrapped queue skip the lock entirely.
 */
package com.melnetix.util.collections;

import java.util.NoSuchElementException;

public final class SynchronizedPriorityQueue implements PriorityQueue {
    /**
     * Serves as both the delegate and the lock object; it is final so the lock never changes.
     */
    private final PriorityQueue m_priorityQueue;

    public SynchronizedPriorityQueue(PriorityQueue priorityQueue) {
        m_priorityQueue = priorityQueue;
    }

    public void clear() {
        synchronized (m_priorityQueue) {
            m_priorityQueue.clear();
        }
    }

    public boolean isEmpty() {
        synchronized (m_priorityQueue) {
            return(m_priorityQueue.isEmpty());
        }
    }

    public void insert(Object item) {
        synchronized (m_priorityQueue) {
            m_priorityQueue.insert(item);
        }
    }

    public Object peek() throws NoSuchElementException {
        synchronized (m_priorityQueue) {
            return(m_priorityQueue.peek());
        }
    }

    public Object pop() throws NoSuchElementException {
        synchronized (m_priorityQueue) {
            return(m_priorityQueue.pop());
        }
    }

    public String toString() {
        synchronized (m_priorityQueue) {
            return(m_priorityQueue.toString());
        }
    }
}
