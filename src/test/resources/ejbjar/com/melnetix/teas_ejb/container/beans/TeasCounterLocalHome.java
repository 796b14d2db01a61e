/*
 * Gives local callers a Counter: create builds a new Local wrapper, runs ejbCreate(start) on its
 * bean instance between preInvoke and postInvoke, and returns that wrapper as CounterLocal. Each
 * Local method repeats one frame: preInvoke, take the instance context with getICtx, call the
 * matching CounterBean method, then release the context and call postInvoke.
 */
package com.melnetix.teas_ejb.container.beans;

import com.melnetix.teas_ejb.container.JSessionContext;
import com.melnetix.teas_ejb.container.JSessionFactory;
import com.melnetix.teas_ejb.container.JSessionLocal;
import com.melnetix.teas_ejb.container.JSessionLocalHome;
import com.melnetix.teas_ejb.container.RequestCtx;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;

/** Test input: the local home wrapper of the stateful Counter, as the deploy tool would write it. */
public class TeasCounterLocalHome extends JSessionLocalHome implements Beans.CounterLocalHome {
	public static final String TEAS_VERSION = "4.0";

	public TeasCounterLocalHome(BeanDesc dd, JSessionFactory bf) {
		super(dd, bf);
	}

	protected JSessionLocal createLocalObject() {
		return new Local((JSessionFactory) bf);
	}

	public Beans.CounterLocal create(int start) {
		JSessionLocal l = createLocalObject();
		RequestCtx rctx = bf.preInvoke(0, "");
		JSessionContext ctx = l.getICtx();
		try {
			((CounterBean) ctx.getInstance()).ejbCreate(start);
		} finally {
			// Both steps sit in finally so they run even when ejbCreate throws; the context is
			// released before postInvoke.
			l.releaseICtx(ctx);
			bf.postInvoke(rctx);
		}
		return (Beans.CounterLocal) l;
	}

	/** The local object wrapper. */
	public static class Local extends JSessionLocal implements Beans.CounterLocal {
		public Local(JSessionFactory bf) {
			super(bf);
		}

		public int add(int n) {
			RequestCtx rctx = bf.preInvoke(2, "");
			// Starts as null and is taken inside try, so the finally releases a context only when
			// getICtx returned one.
			JSessionContext ctx = null;
			try {
				ctx = getICtx();
				return ((CounterBean) ctx.getInstance()).add(n);
			} catch (RuntimeException e) {
				// Stored on the request context before the rethrow, so the postInvoke call in
				// finally receives the same object holding it.
				rctx.sysExc = e;
				throw e;
			} finally {
				if (ctx != null)
					releaseICtx(ctx);
				bf.postInvoke(rctx);
			}
		}

		public void open(String id, int balance, int deposit) {
			RequestCtx rctx = bf.preInvoke(2, "");
			JSessionContext ctx = null;
			try {
				ctx = getICtx();
				((CounterBean) ctx.getInstance()).open(id, balance, deposit);
			} catch (RuntimeException e) {
				rctx.sysExc = e;
				throw e;
			} finally {
				if (ctx != null)
					releaseICtx(ctx);
				bf.postInvoke(rctx);
			}
		}
	}
}
