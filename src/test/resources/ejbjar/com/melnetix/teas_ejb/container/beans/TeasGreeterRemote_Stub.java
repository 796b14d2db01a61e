/*
 * Forwards each Greeter object method through the inherited call, naming the declaring interface
 * (Beans.Greeter for greet, EJBObject for the rest), the method name, parameter types and
 * arguments, and casts the result back.
 */
package com.melnetix.teas_ejb.container.beans;

import java.rmi.RemoteException;
import java.rmi.server.RemoteRef;

import javax.ejb.EJBHome;
import javax.ejb.EJBObject;
import javax.ejb.Handle;
import javax.ejb.RemoveException;

/** Test input: the RMI stub of a Greeter object, as the deploy tool would make it. */
public final class TeasGreeterRemote_Stub extends StubBase implements Beans.Greeter {
	public TeasGreeterRemote_Stub(RemoteRef ref) {
		super(ref);
	}

	public String greet(String name) throws RemoteException {
		return (String) call(Beans.Greeter.class, "greet", new Class[] { String.class }, new Object[] { name },
				RemoteException.class);
	}

	public EJBHome getEJBHome() throws RemoteException {
		return (EJBHome) call(EJBObject.class, "getEJBHome", new Class[0], null, RemoteException.class);
	}

	public Object getPrimaryKey() throws RemoteException {
		return call(EJBObject.class, "getPrimaryKey", new Class[0], null, RemoteException.class);
	}

	public void remove() throws RemoteException, RemoveException {
		// Passes RemoveException, the checked exception remove declares besides RemoteException;
		// every other method here passes RemoteException.
		call(EJBObject.class, "remove", new Class[0], null, RemoveException.class);
	}

	public Handle getHandle() throws RemoteException {
		return (Handle) call(EJBObject.class, "getHandle", new Class[0], null, RemoteException.class);
	}

	public boolean isIdentical(EJBObject o) throws RemoteException {
		// The call yields an Object; the cast to Boolean and auto-unboxing give the boolean, so a
		// null result would throw NullPointerException.
		return (Boolean) call(EJBObject.class, "isIdentical", new Class[] { EJBObject.class }, new Object[] { o },
				RemoteException.class);
	}
}
