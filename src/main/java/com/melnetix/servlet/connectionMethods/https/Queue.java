/*
 * Wraps CircularQueue with a fixed size and adds empty() as another name for isEmpty().
 */
package com.melnetix.servlet.connectionMethods.https;

import com.pelbevia.util.CircularQueue;

class Queue
    extends CircularQueue
{
    public Queue(int size)
    {
	super(size);
    }

    public boolean empty()
    {
	return isEmpty();
    }

    /**
     * Prints sIndex, rIndex and each non-null slot to standard output.
     */
    private void dump()
    {
	System.out.println("Queue dump:");
	System.out.println("sIndex: "+sIndex+" Rindex: "+rIndex);
	for(int i=0;i<qSize;i++)
	    if(queue[i] != null)
		System.out.println("index: "+i+" Object: "+queue[i].toString());
    }
}
