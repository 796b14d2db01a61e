/*
 * Runs a loop that keeps asking the listener to receive from one consumer with a one-second
 * timeout while the started flag stays set. Motors form a tree: start sets the flag, starts each
 * child and hands it to the thread pool to run, and stop clears the flag down the tree. Each loop
 * ends once its current receive returns. A JMS failure while still started is traced and passed to
 * the connection motor. On exit, running is cleared and threads waiting on the motor are notified.
 */
package com.melnetix.teas_ejb.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.MessageConsumer;

/**
 * Polls one consumer through the listener, which receives each message in a transaction that
 * enlists the session (the XA work mode); the parent motor starts its children on the pool.
 */
public class JMSMessageMotor implements Runnable {

	/**
	 * Milliseconds that each receive waits, so a stopped motor notices the cleared flag within
	 * about a second.
	 */
	private static final long RECEIVE_TIMEOUT = 1000;

	private String name;
	private JMSConnectionMotor connMotor;
	private JMSMessageMotor parent;
	private MessageConsumer consumer;
	private MDBListener listener;
	private ThreadPool pool;
	private List children = new ArrayList();
	private volatile boolean started = false;
	private volatile boolean running = false;

	public JMSMessageMotor(String name, JMSConnectionMotor connMotor, JMSMessageMotor parent,
			MessageConsumer consumer, MDBListener listener, ThreadPool pool) {
		this.name = name;
		this.connMotor = connMotor;
		this.parent = parent;
		this.consumer = consumer;
		this.listener = listener;
		this.pool = pool;
	}

	public void addChild(JMSMessageMotor child) {
		children.add(child);
	}

	public void start() {
		started = true;
		for (Iterator i = children.iterator(); i.hasNext();) {
			JMSMessageMotor child = (JMSMessageMotor) i.next();
			child.start();
			pool.addRunnable(child);
		}
	}

	public void stop() {
		started = false;
		for (Iterator i = children.iterator(); i.hasNext();)
			((JMSMessageMotor) i.next()).stop();
	}

	public boolean getRunning() {
		return running;
	}

	public void run() {
		running = true;
		try {
			while (started)
				listener.receive(consumer, RECEIVE_TIMEOUT);
		} catch (JMSException e) {
			// The failure is only reported while the motor is still started; after stop() it is
			// dropped without a trace.
			if (started) {
				TraceEjb.debugJms(name + ": " + getWholeJMSException(e));
				connMotor.onException(e);
			}
		} finally {
			running = false;
			synchronized (this) {
				notifyAll();
			}
		}
	}

	/** The message of the exception and of its linked exceptions. */
	public static String getWholeJMSException(JMSException e) {
		StringBuffer sb = new StringBuffer(String.valueOf(e));
		Exception linked = e.getLinkedException();
		if (linked != null)
			sb.append(" (").append(linked).append(")");
		return sb.toString();
	}
}
