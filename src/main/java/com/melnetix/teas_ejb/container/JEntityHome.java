package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.rmi.RemoteException;

import javax.ejb.Handle;
import javax.ejb.RemoveException;

/**
 * Base class of the remote home wrappers of the entity beans.
 */
public abstract class JEntityHome extends JHome {

	public JEntityHome(BeanDesc dd, JEntityFactory bf) throws RemoteException {
		super(dd, bf);
	}

	/** A new remote object (exported), made by the wrapper. */
	public abstract JEntityRemote createRemoteObject() throws RemoteException;

	public void remove(Handle handle) throws RemoteException, RemoveException {
		handle.getEJBObject().remove();
	}

	public void remove(Object primaryKey) throws RemoteException, RemoveException {
		((JEntityRemote) ((JEntityFactory) bf).getEJBObject(primaryKey)).remove();
	}
}
