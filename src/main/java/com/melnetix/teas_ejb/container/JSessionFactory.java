package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;


import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.naming.Context;
import javax.transaction.SystemException;

/**
 * Base factory of the session beans: loads and registers the home wrappers, makes the
 * instances and sets up the transaction of each call.
 */
public abstract class JSessionFactory extends JFactory {

	protected JSessionHome home = null;
	protected JSessionLocalHome localhome = null;
	/** session time-out in seconds, 0 for none */
	protected int timeout = 0;

	public JSessionFactory(BeanDesc dd, JContainer cont) {
		super(dd, cont);
		txbeanmanaged = dd.isBeanManagedTransaction();
		try {
			if (dd.getFullWrpHomeName() != null) {
				home = (JSessionHome) newHome(dd.getFullWrpHomeName(), JSessionFactory.class);
				home.register();
			}
			if (dd.getFullWrpLocalHomeName() != null) {
				localhome = (JSessionLocalHome) newHome(dd.getFullWrpLocalHomeName(), JSessionFactory.class);
				localhome.register();
			}
		} catch (Exception e) {
			TraceEjb.error("JSessionFactory: cannot create the homes of " + ejbname, e);
			throw new EJBException("Cannot create the homes of " + ejbname, e);
		}
	}

	public JHome getHome() {
		return home;
	}

	public JLocalHome getLocalHome() {
		return localhome;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/** Whether an instance belongs to one bean object. */
	public abstract boolean isStateful();

	/** The instance for a call on an object whose own instance is ctx (null for none). */
	public abstract JSessionContext getICtx(JSessionContext ctx);

	/** Gives back the instance after a call. */
	public abstract void releaseICtx(JSessionContext ctx);

	/** Removes the instance of a bean object. */
	public abstract void removeICtx(JSessionContext ctx);

	/**
	 * A new instance with its context set, made under the bean's naming context and class loader.
	 */
	protected JSessionContext createNewInstance() {
		Context prev = setComponentContext();
		ClassLoader old = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(myClassLoader());
		try {
			SessionBean bean = (SessionBean) beanclass.newInstance();
			JSessionContext ctx = new JSessionContext(this, bean);
			bean.setSessionContext(ctx);
			return ctx;
		} catch (EJBException e) {
			throw e;
		} catch (Exception e) {
			throw new EJBException("Cannot create an instance of " + ejbname, e);
		} finally {
			Thread.currentThread().setContextClassLoader(old);
			resetComponentContext(prev);
		}
	}

	public void stop() {
		try {
			if (home != null)
				home.unregister();
			if (localhome != null)
				localhome.unregister();
		} catch (javax.naming.NamingException e) {
			TraceEjb.error("JSessionFactory: cannot unregister " + ejbname, e);
		}
	}

	public void sync() {
	}

	public void reduceCache() {
	}

	/**
	 * Bean-managed: the caller's transaction is suspended for the call; container-managed: the
	 * transaction attribute decides.
	 */
	void checkTransaction(RequestCtx rctx) throws SystemException {
		if (txbeanmanaged) {
			if (tm.getTransaction() != null)
				rctx.clientTx = tm.suspend();
			return;
		}
		checkTransactionContainer(rctx);
	}
}
