/*
 * Holds one cached value, plus prev and next links left package-private so LinkedList can rewire
 * them.
 */
package com.melnetix.webbase.modules.generators;

/**
 * An entry of the cache's LinkedList.
 */
public class LinkedListNode {
    LinkedListNode prev;
    LinkedListNode next;
    private final Object value;

    LinkedListNode(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
