package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.SessionStatefulDesc;

import javax.ejb.NoSuchObjectLocalException;

/**
 * Factory of a stateful session bean: one instance per bean object, removed on remove() or
 * time-out.
 */
public class JStatefulFactory extends JSessionFactory {

	protected JStatefulPool statefulPool;

	public JStatefulFactory(SessionStatefulDesc dd, JContainer cont, JStatefulPool pool) {
		super(dd, cont);
		this.statefulPool = pool;
	}

	public boolean isStateful() {
		return true;
	}

	public int getPoolSize() {
		return 0;
	}

	/** The object's own instance, made at its first call (its ejbCreate). */
	public JSessionContext getICtx(JSessionContext ctx) {
		if (ctx == null) {
			ctx = createNewInstance();
			statefulPool.add(ctx);
		} else if (ctx.removed) {
			throw new NoSuchObjectLocalException("Stateful bean " + ejbname + " was removed");
		}
		// A call in progress holds the instance: it cannot time out until releaseICtx stamps it.
		ctx.lastAccess = Long.MAX_VALUE;
		return ctx;
	}

	public void releaseICtx(JSessionContext ctx) {
		ctx.lastAccess = System.currentTimeMillis();
	}

	/** ejbRemove on the instance; later calls get NoSuchObjectLocalException. */
	public void removeICtx(JSessionContext ctx) {
		if (ctx == null)
			return;
		synchronized (ctx) {
			if (ctx.removed)
				return;
			ctx.removed = true;
		}
		statefulPool.remove(ctx);
		javax.naming.Context prev = setComponentContext();
		try {
			ctx.getInstance().ejbRemove();
		} catch (Exception e) {
			TraceEjb.error("ejbRemove failed for " + ejbname, e);
		} finally {
			resetComponentContext(prev);
		}
		if (ctx.remote != null)
			ctx.remote.unexport();
	}
}
