package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.SessionStatelessDesc;

import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.ejb.EJBException;

/**
 * Factory of a stateless session bean: a pool of instances shared by all bean objects.
 */
public class JStatelessFactory extends JSessionFactory {

	protected LinkedList pool = new LinkedList();
	protected int minPoolSize = 0;
	protected int maxPoolSize = 100;

	public JStatelessFactory(SessionStatelessDesc dd, JContainer cont) {
		super(dd, cont);
	}

	public boolean isStateful() {
		return false;
	}

	public int getPoolSize() {
		return maxPoolSize;
	}

	public int getCurrentPoolSize() {
		synchronized (pool) {
			return pool.size();
		}
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	public int getMaxPoolSize() {
		return maxPoolSize;
	}

	/** Sets both bounds and refills the pool. */
	public void chagePool(int min, int max) {
		minPoolSize = min;
		maxPoolSize = max;
		startPool();
	}

	/** Fills the pool up to its minimum, and drops the instances above its maximum. */
	public void startPool() {
		synchronized (pool) {
			while (pool.size() > maxPoolSize)
				pool.removeFirst();
		}
		while (getCurrentPoolSize() < minPoolSize) {
			JSessionContext ctx = newInstance();
			synchronized (pool) {
				pool.addFirst(ctx);
			}
		}
	}

	/** A new instance, ejbCreate called. */
	protected JSessionContext newInstance() {
		JSessionContext ctx = createNewInstance();
		try {
			Method m = beanclass.getMethod("ejbCreate", new Class[0]);
			m.invoke(ctx.getInstance(), new Object[0]);
		} catch (Exception e) {
			throw new EJBException("ejbCreate failed for " + ejbname, e);
		}
		return ctx;
	}

	public JSessionContext getICtx(JSessionContext ctx) {
		synchronized (pool) {
			if (!pool.isEmpty())
				return (JSessionContext) pool.removeFirst();
		}
		return newInstance();
	}

	public void releaseICtx(JSessionContext ctx) {
		synchronized (pool) {
			if (pool.size() < maxPoolSize)
				pool.addFirst(ctx);
		}
	}

	public void removeICtx(JSessionContext ctx) {
	}

	public void stop() {
		super.stop();
		synchronized (pool) {
			pool.clear();
		}
	}
}
