/*
 * Adapts the inherited circular queue so that empty() and size() forward to isEmpty() and
 * getCount(), and adds a private dump of its slots to standard output.
 */
package com.melnetix.servlet.connectionMethods.http;

import com.pelbevia.util.CircularQueue;

/**
 *
 * 循环队列
 *
 */
public class Queue extends CircularQueue {

    public Queue(int size) {
        super(size);
    }

    public boolean empty() {
        return this.isEmpty();
    }

    private void dump( ) {
        System.out.println("Queue dump:");

        System.out.println("sIndex: " + sIndex + " Rindex: " + rIndex);
        // Walks every one of the qSize slots but prints only the non-null ones, so empty slots
        // leave no line.
        for (int i = 0; i < qSize; i++) {
            if (queue[i] != null)
                System.out.println("index: " + i + " Object: " + queue[i].toString());
        }
    }

    public int size() {
        return this.getCount();
    }
}
