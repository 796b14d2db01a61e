package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.rmi.RemoteException;

import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Base class of the remote home wrappers of the session beans.
 */
public abstract class JSessionHome extends JHome {

	public JSessionHome(BeanDesc dd, JSessionFactory bf) throws RemoteException {
		super(dd, bf);
	}

	/** A new bean object (exported), made by the wrapper. */
	protected abstract JSessionRemote createRemoteObject() throws RemoteException;

	public void remove(Handle handle) throws RemoteException, RemoveException {
		handle.getEJBObject().remove();
	}

	public void remove(Object primaryKey) throws RemoteException, RemoveException {
		throw new RemoveException("A session bean has no primary key");
	}
}
