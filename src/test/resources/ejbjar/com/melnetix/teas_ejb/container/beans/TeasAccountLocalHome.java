/*
 * Local home and local object for the bean-managed Account entity; they call the bean's own
 * methods directly instead of going through a store manager. Each method opens with preInvoke(2,
 * ""), records runtime exceptions in sysExc and closes with postInvoke. create keeps the pooled
 * context on success, and find returns it to the pool either way. Local's methods take the context
 * for their key from getICtx and release it afterwards.
 */
package com.melnetix.teas_ejb.container.beans;

import com.melnetix.teas_ejb.container.JEntityContext;
import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.JEntityLocal;
import com.melnetix.teas_ejb.container.JEntityLocalHome;
import com.melnetix.teas_ejb.container.RequestCtx;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import javax.ejb.FinderException;

/** Test input: the local home wrapper of the entity Account, as the deploy tool would write it. */
public class TeasAccountLocalHome extends JEntityLocalHome implements Beans.AccountLocalHome {
	public static final String TEAS_VERSION = "4.0";

	public TeasAccountLocalHome(BeanDesc dd, JEntityFactory bf) {
		super(dd, bf);
	}

	public JEntityLocal createLocalObject() {
		return new Local((JEntityFactory) bf);
	}

	public Beans.AccountLocal create(String id, int balance) {
		JEntityFactory f = (JEntityFactory) bf;
		RequestCtx rctx = f.preInvoke(2, "");
		JEntityContext ctx = f.getPooledICtx();
		try {
			AccountBean bean = (AccountBean) ctx.getInstance();
			// ejbCreate inserts the row and returns the key, and the context is bound to that key
			// before ejbPostCreate runs.
			Object pk = bean.ejbCreate(id, balance);
			f.createdICtx(ctx, pk);
			bean.ejbPostCreate(id, balance);
			return (Beans.AccountLocal) f.getEJBLocalObject(pk);
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			// On failure the pooled context goes back to the pool; on success it stays bound to
			// the new entity.
			f.releasePooledICtx(ctx);
			throw e;
		} finally {
			f.postInvoke(rctx);
		}
	}

	public Beans.AccountLocal findByPrimaryKey(String id) throws FinderException {
		JEntityFactory f = (JEntityFactory) bf;
		RequestCtx rctx = f.preInvoke(2, "");
		// A pooled instance runs the finder but is never bound to a key, so finally always returns
		// it to the pool.
		JEntityContext ctx = f.getPooledICtx();
		try {
			// ObjectNotFoundException is a FinderException, so it passes through without setting
			// sysExc.
			return (Beans.AccountLocal) f.getEJBLocalObject(((AccountBean) ctx.getInstance()).ejbFindByPrimaryKey(id));
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			throw e;
		} finally {
			f.releasePooledICtx(ctx);
			f.postInvoke(rctx);
		}
	}

	/** The local object wrapper: every method Required. */
	public static class Local extends JEntityLocal implements Beans.AccountLocal {
		public Local(JEntityFactory bf) {
			super(bf);
		}

		public int getBalance() {
			return call(0);
		}

		public void deposit(int amount) {
			call(amount);
		}

		/**
		 * Shared path for both methods: amount 0 means read only, so getBalance() is call(0), and
		 * deposit(0) also skips bean.deposit. deposit(5) on a balance of 10 computes 15, which
		 * deposit discards.
		 */
		private int call(int amount) {
			JEntityFactory f = (JEntityFactory) bf;
			RequestCtx rctx = f.preInvoke(2, "");
			JEntityContext ctx = null;
			try {
				ctx = f.getICtx(getPrimaryKey());
				AccountBean bean = (AccountBean) ctx.getInstance();
				if (amount != 0)
					bean.deposit(amount);
				return bean.getBalance();
			} catch (RuntimeException e) {
				rctx.sysExc = e;
				throw e;
			} finally {
				// ctx is null when getICtx threw, and then nothing is released.
				if (ctx != null)
					f.releaseICtx(ctx);
				f.postInvoke(rctx);
			}
		}
	}
}
