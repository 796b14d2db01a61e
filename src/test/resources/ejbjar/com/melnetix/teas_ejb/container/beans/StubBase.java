package com.melnetix.teas_ejb.container.beans;

import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

/** Test input: what the RMI stubs the deploy tool makes have in common. */
public abstract class StubBase extends RemoteStub {
	protected StubBase(RemoteRef ref) {
		super(ref);
	}

	/** Calls the method of the remote interface; declared exceptions of type x pass. */
	protected <X extends Exception> Object call(Class<?> iface, String name, Class<?>[] types, Object[] args,
			Class<X> x) throws RemoteException, X {
		try {
			java.lang.reflect.Method m = iface.getMethod(name, types);
			return ref.invoke(this, m, args, sun.rmi.server.Util.computeMethodHash(m));
		} catch (RuntimeException | RemoteException e) {
			throw e;
		} catch (Exception e) {
			if (x.isInstance(e))
				throw x.cast(e);
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
