/*
 * Priority queue contract; peek and pop may throw NoSuchElementException.
 */
package com.melnetix.util.collections;

import java.util.NoSuchElementException;

public interface PriorityQueue {
   public void clear();
   public boolean isEmpty();
   public void insert(Object item);
   public Object peek() throws NoSuchElementException;
   public Object pop() throws NoSuchElementException;
}
