package com.melnetix.teas_ejb.container;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Base class of the local object wrappers of the session beans.
 */
public abstract class JSessionLocal extends JLocal {

	/** the own instance of a stateful bean object */
	protected JSessionContext bctx = null;

	public JSessionLocal(JSessionFactory bf) {
		super(bf);
	}

	/** The instance for a call. */
	public JSessionContext getICtx() {
		JSessionFactory f = (JSessionFactory) bf;
		JSessionContext ctx = f.getICtx(bctx);
		if (f.isStateful()) {
			bctx = ctx;
			ctx.local = this;
		}
		return ctx;
	}

	public void releaseICtx(JSessionContext ctx) {
		((JSessionFactory) bf).releaseICtx(ctx);
	}

	public EJBLocalHome getEJBLocalHome() {
		return bf.getLocalHome();
	}

	public Object getPrimaryKey() {
		throw new javax.ejb.EJBException("A session bean has no primary key");
	}

	public boolean isIdentical(EJBLocalObject obj) {
		if (((JSessionFactory) bf).isStateful())
			return obj == this;
		return obj != null && obj.getEJBLocalHome() == getEJBLocalHome();
	}

	public void remove() throws RemoveException {
		if (((JSessionFactory) bf).isStateful())
			((JSessionFactory) bf).removeICtx(bctx);
	}
}
