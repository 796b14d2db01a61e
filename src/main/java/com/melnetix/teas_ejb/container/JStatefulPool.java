/*
 * Tracks the live stateful instances. Once the first one is added, it starts a daemon timer that
 * calls checkTimeout every second. An instance expires when its factory's timeout is above zero
 * and the time since its lastAccess exceeds that timeout.
 */
package com.melnetix.teas_ejb.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The stateful instances of a container: removes those idle longer than their factory's
 * time-out.
 */
public class JStatefulPool {

	private List instances = new ArrayList();
	private Timer timer = null;

	public synchronized void add(JSessionContext ctx) {
		instances.add(ctx);
		if (timer == null) {
			timer = new Timer("stateful-timeout", true);
			timer.schedule(new TimerTask() {
				public void run() {
					checkTimeout();
				}
			}, 1000, 1000);
		}
	}

	public synchronized void remove(JSessionContext ctx) {
		instances.remove(ctx);
	}

	/** Removes the instances whose time-out has passed. */
	public void checkTimeout() {
		List expired = new ArrayList();
		synchronized (this) {
			long now = System.currentTimeMillis();
			for (Iterator i = instances.iterator(); i.hasNext();) {
				JSessionContext ctx = (JSessionContext) i.next();
				int timeout = ((JSessionFactory) ctx.bf).getTimeout();
				// A call in progress has lastAccess at Long.MAX_VALUE, so the difference is
				// negative and it never expires. With a 30-second timeout, an instance released at
				// time t expires once now passes t plus 30000 ms.
				if (timeout > 0 && now - ctx.lastAccess > timeout * 1000L) {
					expired.add(ctx);
				}
			}
		}
		// Expired instances are removed after the lock is released, so the ejbRemove that
		// removeICtx runs does not hold up add and remove on this pool.
		for (Iterator i = expired.iterator(); i.hasNext();) {
			JSessionContext ctx = (JSessionContext) i.next();
			((JSessionFactory) ctx.bf).removeICtx(ctx);
		}
	}
}
