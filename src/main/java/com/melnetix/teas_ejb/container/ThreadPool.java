/*
 * Runs submitted tasks on daemon threads named "ejb-pool", fed by an unbounded linked queue; the
 * two-argument constructor sets the minimum and maximum thread counts.
 */
package com.melnetix.teas_ejb.container;

import EDU.oswego.cs.dl.util.concurrent.LinkedQueue;
import EDU.oswego.cs.dl.util.concurrent.PooledExecutor;

/**
 * Pool of daemon threads running the container's tasks (message motors, message delivery).
 */
public class ThreadPool {

	private PooledExecutor executor;

	public ThreadPool(int size) {
		this(size, size);
	}

	public ThreadPool(int min, int max) {
		// A maximum or minimum below 1 is raised to 1, so ThreadPool(0) still gets one thread.
		executor = new PooledExecutor(new LinkedQueue(), Math.max(max, 1));
		executor.setMinimumPoolSize(Math.max(min, 1));
		executor.setThreadFactory(new EDU.oswego.cs.dl.util.concurrent.ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ejb-pool");
				t.setDaemon(true);
				return t;
			}
		});
	}

	public void addRunnable(Runnable r) {
		try {
			executor.execute(r);
		} catch (InterruptedException e) {
			// If the caller is interrupted while handing over the task, the task is not run and
			// the interrupt flag is set again.
			Thread.currentThread().interrupt();
		}
	}
}
