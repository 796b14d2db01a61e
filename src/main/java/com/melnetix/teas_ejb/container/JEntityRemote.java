/*
 * Remote object wrapper for one entity bean identity. The factory sets the primary key through
 * internal_setId, and the home comes from the factory. remove runs the factory's getICtx and
 * removeICtx between preInvokeRemote and postInvokeRemote under the Required attribute.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.MethodDesc;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;
import javax.rmi.PortableRemoteObject;

/**
 * Base class of the remote object wrappers of the entity beans: one per primary key.
 */
public abstract class JEntityRemote extends PortableRemoteObject implements EJBObject {

	protected JEntityFactory bf;
	protected Object id = null;

	public JEntityRemote(JEntityFactory bf) throws RemoteException {
		super();
		this.bf = bf;
	}

	public void internal_setId(Object id) {
		this.id = id;
	}

	public EJBHome getEJBHome() {
		return bf.getHome();
	}

	public Object getPrimaryKey() {
		return id;
	}

	public Handle getHandle() {
		return new JSessionRemote.RemoteHandle(this);
	}

	public boolean isIdentical(EJBObject obj) throws RemoteException {
		// Two objects are identical when their homes are equal and their primary keys are equal.
		// id is dereferenced here, so it must already have been set by internal_setId.
		return obj != null && obj.getEJBHome().equals(getEJBHome()) && id.equals(obj.getPrimaryKey());
	}

	/** ejbRemove in a transaction of the Required attribute. */
	public void remove() throws RemoteException, RemoveException {
		RequestCtx rctx = bf.preInvokeRemote(MethodDesc.TX_REQUIRED, "");
		try {
			bf.removeICtx(bf.getICtx(id));
		} catch (RuntimeException e) {
			// The runtime failure is recorded in rctx.sysExc before postInvokeRemote runs in the
			// finally block. It is then wrapped in a RemoteException for the remote caller.
			rctx.sysExc = e;
			throw new RemoteException("remove failed", e);
		} finally {
			bf.postInvokeRemote(rctx);
		}
	}
}
