/*
 * Local home for Greeter: create returns a new Local wrapper, and each business method of Local
 * funnels into one private call that takes a first argument for preInvoke, a permission string, a
 * method index and the arguments. call brackets the bean method with preInvoke and postInvoke,
 * taking the instance context with getICtx and releasing it in finally.
 */
package com.melnetix.teas_ejb.container.beans;

import com.melnetix.teas_ejb.container.JSessionContext;
import com.melnetix.teas_ejb.container.JSessionFactory;
import com.melnetix.teas_ejb.container.JSessionLocal;
import com.melnetix.teas_ejb.container.JSessionLocalHome;
import com.melnetix.teas_ejb.container.RequestCtx;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;

/** Test input: the local home wrapper of Greeter, as the deploy tool would write it. */
public class TeasGreeterLocalHome extends JSessionLocalHome implements Beans.GreeterLocalHome {
	public TeasGreeterLocalHome(BeanDesc dd, JSessionFactory bf) {
		super(dd, bf);
	}

	protected JSessionLocal createLocalObject() {
		return new Local((JSessionFactory) bf);
	}

	public Beans.GreeterLocal create() {
		return (Beans.GreeterLocal) createLocalObject();
	}

	/** The local object wrapper: transaction attribute and permission of each method. */
	public static class Local extends JSessionLocal implements Beans.GreeterLocal {
		public Local(JSessionFactory bf) {
			super(bf);
		}

		public String greet(String name) {
			return (String) call(3, "", 0, name, false);
		}

		public void insert(String name, boolean rollbackOnly) {
			call(2, "", 1, name, rollbackOnly);
		}

		public void fail() {
			call(4, "", 2, null, false);
		}

		public String secret() {
			// The only method that hands preInvoke a non-empty permission, "admin"; the other
			// three pass "".
			return (String) call(3, "admin", 3, null, false);
		}

		private Object call(int txAttr, String permission, int method, String name, boolean flag) {
			RequestCtx rctx = bf.preInvoke(txAttr, permission);
			JSessionContext ctx = null;
			try {
				ctx = getICtx();
				GreeterBean bean = (GreeterBean) ctx.getInstance();
				// Indexes 0 to 2 pick greet, insert and fail; any other index, such as 3 from
				// secret, falls to default and calls secret. Only insert uses flag.
				switch (method) {
				case 0:
					return bean.greet(name);
				case 1:
					bean.insert(name, flag);
					return null;
				case 2:
					bean.fail();
					return null;
				default:
					return bean.secret();
				}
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
