/*
 * Remote object wrapper for a session bean, exported to RMI when constructed. Each call asks
 * getICtx for an instance and gives it back through releaseICtx. For a stateful bean, the first
 * call creates the object's own instance, which is then kept in bctx and linked back to this
 * wrapper. remove removes that instance for a stateful bean and then unexports the wrapper in both
 * kinds.
 */
package com.melnetix.teas_ejb.container;

import java.io.Serializable;
import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.PortableRemoteObject;

/**
 * Base class of the remote object wrappers of the session beans; exported when made.
 */
public abstract class JSessionRemote extends PortableRemoteObject implements EJBObject {

	protected JSessionFactory bf;
	/** the own instance of a stateful bean object */
	protected JSessionContext bctx = null;

	public JSessionRemote(JSessionFactory bf) throws RemoteException {
		super();
		this.bf = bf;
	}

	/** The instance for a call. */
	public JSessionContext getICtx() throws RemoteException {
		try {
			JSessionContext ctx = bf.getICtx(bctx);
			if (bf.isStateful()) {
				bctx = ctx;
				ctx.remote = this;
			}
			return ctx;
		} catch (javax.ejb.NoSuchObjectLocalException e) {
			throw new NoSuchObjectException(e.getMessage());
		}
	}

	public void releaseICtx(JSessionContext ctx) {
		bf.releaseICtx(ctx);
	}

	public EJBHome getEJBHome() throws RemoteException {
		return bf.getHome();
	}

	public Object getPrimaryKey() throws RemoteException {
		throw new RemoteException("A session bean has no primary key");
	}

	public Handle getHandle() throws RemoteException {
		return new RemoteHandle(this);
	}

	public boolean isIdentical(EJBObject obj) throws RemoteException {
		if (obj == null)
			return false;
		// Stateless objects are interchangeable, so any object of the same home is identical; a
		// stateful one is identical only to itself.
		if (!bf.isStateful())
			return obj.getEJBHome().equals(getEJBHome()) || obj.getEJBHome() == getEJBHome();
		return obj.equals(this) || obj.getHandle().getEJBObject() == this;
	}

	public void remove() throws RemoteException, RemoveException {
		if (bf.isStateful())
			bf.removeICtx(bctx);
		unexport();
	}

	void unexport() {
		try {
			PortableRemoteObject.unexportObject(this);
		} catch (Exception e) {
			TraceEjb.error("Cannot unexport a bean object of " + bf.getEJBName(), e);
		}
	}

	/** Handle of a bean object; the object travels as its stub. */
	static class RemoteHandle implements Handle, Serializable {
		private EJBObject obj;

		RemoteHandle(EJBObject obj) {
			this.obj = obj;
		}

		public EJBObject getEJBObject() {
			return obj;
		}
	}
}
