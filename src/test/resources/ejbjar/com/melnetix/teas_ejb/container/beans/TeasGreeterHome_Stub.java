/*
 * Forwards each home method through the inherited call, passing the declaring interface
 * (Beans.GreeterHome for create, EJBHome for the rest), the method name, parameter types and
 * arguments, and casts the result back. The last argument is the checked exception the method
 * declares besides RemoteException, or RemoteException itself when it declares none.
 */
package com.melnetix.teas_ejb.container.beans;

import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.ejb.RemoveException;

/** Test input: the RMI stub of the Greeter home, as the deploy tool would make it. */
public final class TeasGreeterHome_Stub extends StubBase implements Beans.GreeterHome {
	public TeasGreeterHome_Stub(RemoteRef ref) {
		super(ref);
	}

	public Beans.Greeter create() throws CreateException, RemoteException {
		return (Beans.Greeter) call(Beans.GreeterHome.class, "create", new Class[0], null, CreateException.class);
	}

	public EJBMetaData getEJBMetaData() throws RemoteException {
		return (EJBMetaData) call(EJBHome.class, "getEJBMetaData", new Class[0], null, RemoteException.class);
	}

	public HomeHandle getHomeHandle() throws RemoteException {
		return (HomeHandle) call(EJBHome.class, "getHomeHandle", new Class[0], null, RemoteException.class);
	}

	public void remove(Handle h) throws RemoteException, RemoveException {
		call(EJBHome.class, "remove", new Class[] { Handle.class }, new Object[] { h }, RemoveException.class);
	}

	/**
	 * Same method name as the overload above; only the Class array, Object instead of Handle,
	 * tells the two apart in the call.
	 */
	public void remove(Object pk) throws RemoteException, RemoveException {
		call(EJBHome.class, "remove", new Class[] { Object.class }, new Object[] { pk }, RemoveException.class);
	}
}
