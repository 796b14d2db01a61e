package com.melnetix.teas_ejb.container;

import com.melnetix.common.GlobalConstant;
import com.melnetix.teas_ejb.deployment.api.EntityDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchObjectLocalException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * Factory of an entity bean (BMP, and CMP 1 whose SQL is in the derived class): a pool of
 * anonymous instances, a cache of the instances by primary key, and ejbLoad at the first use in
 * a transaction and ejbStore before its commit (at once outside a transaction).
 */
public class JEntityFactory extends JFactory {

	protected JEntityHome home = null;
	protected JEntityLocalHome localhome = null;
	protected EntityPool pool = new EntityPool();
	/** primary key to ready instance */
	protected Map cache = new HashMap();
	protected Map remotes = new HashMap();
	protected Map locals = new HashMap();
	protected int minPoolSize = 0;
	protected int maxPoolSize = GlobalConstant.TEAS_EJB_DEFAULT_MAX_POOL_SIZE;

	/** transaction to the list of the instances it uses, for every entity factory */
	private static Map txInstances = new HashMap();

	public JEntityFactory() {
	}

	public void init(EntityDesc dd, JContainer cont) {
		super.init(dd, cont);
		txbeanmanaged = false;
		pool.setJEntityFactory(this);
		startPool();
		try {
			if (dd.getFullWrpHomeName() != null) {
				home = (JEntityHome) newHome(dd.getFullWrpHomeName(), JEntityFactory.class);
				home.register();
			}
			if (dd.getFullWrpLocalHomeName() != null) {
				localhome = (JEntityLocalHome) newHome(dd.getFullWrpLocalHomeName(), JEntityFactory.class);
				localhome.register();
			}
		} catch (Exception e) {
			TraceEjb.error("JEntityFactory: cannot create the homes of " + ejbname, e);
			throw new EJBException("Cannot create the homes of " + ejbname, e);
		}
	}

	public JHome getHome() {
		return home;
	}

	public JLocalHome getLocalHome() {
		return localhome;
	}

	public boolean isShared() {
		return false;
	}

	public int getMinPoolSize() {
		return minPoolSize;
	}

	public int getMaxCacheSize() {
		return maxPoolSize;
	}

	public int getPoolSize() {
		return pool.getCurrentSize();
	}

	public synchronized int getCacheSize() {
		return cache.size();
	}

	public void setMinPoolSize(int min) {
		minPoolSize = min;
		pool.setMinSize(min);
	}

	public void setMaxPoolSize(int max) {
		maxPoolSize = max;
		pool.setMaxSize(max);
	}

	public void startPool() {
		pool.setMinSize(minPoolSize);
		pool.setMaxSize(maxPoolSize);
		pool.init();
	}

	public synchronized EntityCounters getEntityCounters() {
		EntityCounters ec = new EntityCounters();
		ec.idle = pool.getCurrentSize();
		for (Iterator i = cache.values().iterator(); i.hasNext();) {
			if (inTransaction((JEntityContext) i.next()))
				ec.inTx++;
			else
				ec.outTx++;
		}
		return ec;
	}

	/** A new anonymous instance with its context set. */
	public JEntityContext createNewInstance() throws Exception {
		EntityBean bean = (EntityBean) beanclass.newInstance();
		JEntityContext ctx = new JEntityContext(this, bean);
		bean.setEntityContext(ctx);
		return ctx;
	}

	/** An anonymous instance for a finder or ejbCreate. */
	public JEntityContext getPooledICtx() {
		JEntityContext ctx = pool.get();
		if (ctx == null)
			throw new EJBException("Cannot get an instance of " + ejbname);
		return ctx;
	}

	public void releasePooledICtx(JEntityContext ctx) {
		pool.free(ctx);
	}

	/** The instance created by ejbCreate now has the key pk. */
	public synchronized void createdICtx(JEntityContext ctx, Object pk) {
		ctx.setId(pk);
		cache.put(pk, ctx);
		enlist(ctx);
	}

	/** The instance of the key pk, loaded at its first use in the current transaction. */
	public synchronized JEntityContext getICtx(Object pk) {
		JEntityContext ctx = (JEntityContext) cache.get(pk);
		try {
			if (ctx == null) {
				ctx = getPooledICtx();
				ctx.setId(pk);
				ctx.getInstance().ejbActivate();
				cache.put(pk, ctx);
			} else if (inTransaction(ctx)) {
				return ctx;
			}
			ctx.getInstance().ejbLoad();
		} catch (NoSuchObjectLocalException e) {
			cache.remove(pk);
			throw e;
		} catch (java.rmi.RemoteException e) {
			throw new EJBException("ejbLoad failed for " + ejbname, e);
		}
		enlist(ctx);
		return ctx;
	}

	/** After a call: outside a transaction the state is stored at once. */
	public void releaseICtx(JEntityContext ctx) {
		if (currentTx() == null && ctx.getId() != null)
			store(ctx);
	}

	/** ejbRemove, then the instance goes back to the pool. */
	public synchronized void removeICtx(JEntityContext ctx) {
		try {
			ctx.getInstance().ejbRemove();
		} catch (javax.ejb.RemoveException e) {
			throw new EJBException(e);
		} catch (java.rmi.RemoteException e) {
			throw new EJBException(e);
		}
		Object pk = ctx.getId();
		cache.remove(pk);
		remotes.remove(pk);
		locals.remove(pk);
		synchronized (txInstances) {
			for (Iterator i = txInstances.values().iterator(); i.hasNext();)
				((List) i.next()).remove(ctx);
		}
		pool.free(ctx);
	}

	/** The remote object of the key pk. */
	public synchronized javax.ejb.EJBObject getEJBObject(Object pk) {
		JEntityRemote r = (JEntityRemote) remotes.get(pk);
		if (r == null) {
			if (home == null)
				throw new IllegalStateException("No remote home for " + ejbname);
			try {
				r = home.createRemoteObject();
			} catch (java.rmi.RemoteException e) {
				throw new EJBException(e);
			}
			r.internal_setId(pk);
			remotes.put(pk, r);
		}
		return r;
	}

	/** The local object of the key pk. */
	public synchronized javax.ejb.EJBLocalObject getEJBLocalObject(Object pk) {
		JEntityLocal l = (JEntityLocal) locals.get(pk);
		if (l == null) {
			if (localhome == null)
				throw new IllegalStateException("No local home for " + ejbname);
			l = localhome.createLocalObject();
			l.internal_setId(pk);
			locals.put(pk, l);
		}
		return l;
	}

	private Transaction currentTx() {
		try {
			Transaction tx = tm.getTransaction();
			return (tx != null && tx.getStatus() == Status.STATUS_ACTIVE) ? tx : null;
		} catch (SystemException e) {
			return null;
		}
	}

	private boolean inTransaction(JEntityContext ctx) {
		Transaction tx = currentTx();
		if (tx == null)
			return false;
		synchronized (txInstances) {
			List l = (List) txInstances.get(tx);
			return l != null && l.contains(ctx);
		}
	}

	/** Records the instance in the current transaction, which stores it before completion. */
	private void enlist(JEntityContext ctx) {
		final Transaction tx = currentTx();
		if (tx == null)
			return;
		synchronized (txInstances) {
			List l = (List) txInstances.get(tx);
			if (l == null) {
				l = new ArrayList();
				txInstances.put(tx, l);
				try {
					tx.registerSynchronization(new Synchronization() {
						public void beforeCompletion() {
							try {
								synchronizeEntitiesWithinTransaction(tx);
							} catch (SystemException e) {
								TraceEjb.error("ejbStore failed", e);
							} catch (RuntimeException e) {
								TraceEjb.error("ejbStore failed", e);
								throw e;
							}
						}

						public void afterCompletion(int status) {
							synchronized (txInstances) {
								txInstances.remove(tx);
							}
						}
					});
				} catch (Exception e) {
					throw new EJBException("Cannot register the entity synchronization", e);
				}
			}
			if (!l.contains(ctx))
				l.add(ctx);
		}
	}

	/** ejbStore in the bean's own component context, whichever bean's call ends the transaction. */
	private void store(JEntityContext ctx) {
		javax.naming.Context prev = setComponentContext();
		try {
			ctx.getInstance().ejbStore();
		} catch (java.rmi.RemoteException e) {
			throw new EJBException("ejbStore failed for " + ejbname, e);
		} finally {
			resetComponentContext(prev);
		}
	}

	/** ejbStore on every instance the transaction uses (before queries and at commit). */
	public static void synchronizeEntitiesWithinTransaction(Transaction tx) throws SystemException {
		List l;
		synchronized (txInstances) {
			l = (List) txInstances.get(tx);
			l = l == null ? new ArrayList() : new ArrayList(l);
		}
		if (tx.getStatus() != Status.STATUS_ACTIVE)
			return;
		for (Iterator i = l.iterator(); i.hasNext();) {
			JEntityContext ctx = (JEntityContext) i.next();
			((JEntityFactory) ctx.bf).store(ctx);
		}
	}

	void checkTransaction(RequestCtx rctx) throws SystemException {
		checkTransactionContainer(rctx);
	}

	public void stop() {
		try {
			if (home != null)
				home.unregister();
			if (localhome != null)
				localhome.unregister();
		} catch (javax.naming.NamingException e) {
			TraceEjb.error("JEntityFactory: cannot unregister " + ejbname, e);
		}
	}

	/** Stores the ready instances outside a transaction. */
	public synchronized void sync() {
		for (Iterator i = cache.values().iterator(); i.hasNext();) {
			JEntityContext ctx = (JEntityContext) i.next();
			if (!inTransaction(ctx))
				store(ctx);
		}
	}

	public void reduceCache() {
	}
}
