package com.pelbevia.util;

/**
 * A fixed-size first-in first-out queue kept in a ring of slots; not synchronized.
 */
public class CircularQueue {

	/** The slots; an empty slot holds null. */
	protected Object[] queue;

	/** Number of slots. */
	protected int qSize;

	/** Index of the next slot put() fills. */
	protected int sIndex;

	/** Index of the next slot get() reads. */
	protected int rIndex;

	private int count;

	public CircularQueue( int size ) {
		qSize = size;
		queue = new Object[size];
		sIndex = 0;
		rIndex = 0;
		count = 0;
	}

	/**
	 * Adds an object at the tail; false when every slot is taken.
	 */
	public boolean put( Object o ) {
		if (count >= qSize) {
			return false;
		}
		queue[sIndex] = o;
		sIndex = (sIndex + 1) % qSize;
		count++;
		return true;
	}

	/**
	 * Removes and returns the object at the head, or null when the queue is empty.
	 */
	public Object get() {
		if (count == 0) {
			return null;
		}
		Object o = queue[rIndex];
		queue[rIndex] = null;
		rIndex = (rIndex + 1) % qSize;
		count--;
		return o;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	public int getCount() {
		return count;
	}
}
