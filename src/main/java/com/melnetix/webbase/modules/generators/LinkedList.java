/*
 * Keeps nodes ordered by recency. addFirst and moveToFirst put a node at the head, so the tail
 * returned by peekLast is the one left unused longest. remove unlinks a node from any position in
 * constant time. Nodes are handed to callers as handles, and every operation rewires their prev
 * and next fields directly.
 */
package com.melnetix.webbase.modules.generators;

/**
 * A doubly linked list in use order for the file cache: the first node is the last used.
 */
public class LinkedList {
    private LinkedListNode head;
    private LinkedListNode tail;

    public LinkedListNode addFirst(Object value) {
        LinkedListNode node = new LinkedListNode(value);
        linkFirst(node);
        return node;
    }

    /**
     * Works both for a fresh node and for one just unlinked by remove; the first node added also
     * becomes the tail.
     */
    private void linkFirst(LinkedListNode node) {
        node.prev = null;
        node.next = head;
        if (head != null) head.prev = node;
        head = node;
        if (tail == null) tail = node;
    }

    public void moveToFirst(LinkedListNode node) {
        if (node == head) return;
        remove(node);
        linkFirst(node);
    }

    public LinkedListNode peekLast() {
        return tail;
    }

    /**
     * Handles the head and the tail too, then clears the node's links so it can be relinked.
     */
    public void remove(LinkedListNode node) {
        if (node.prev != null) node.prev.next = node.next;
        else if (head == node) head = node.next;
        if (node.next != null) node.next.prev = node.prev;
        else if (tail == node) tail = node.prev;
        node.prev = null;
        node.next = null;
    }
}
