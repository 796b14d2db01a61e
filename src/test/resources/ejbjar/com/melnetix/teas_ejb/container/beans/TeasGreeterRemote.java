/*
 * Remote Greeter object: greet runs the bean call between preInvokeRemote and postInvokeRemote,
 * taking the instance context inside try and releasing it in finally only if it was obtained.
 */
package com.melnetix.teas_ejb.container.beans;

import com.melnetix.teas_ejb.container.JSessionContext;
import com.melnetix.teas_ejb.container.JSessionFactory;
import com.melnetix.teas_ejb.container.JSessionRemote;
import com.melnetix.teas_ejb.container.RequestCtx;

import java.rmi.RemoteException;

/** Test input: the remote object wrapper of Greeter, as the deploy tool would write it. */
public class TeasGreeterRemote extends JSessionRemote implements Beans.Greeter {
	public TeasGreeterRemote(JSessionFactory bf) throws RemoteException {
		super(bf);
	}

	public String greet(String name) throws RemoteException {
		RequestCtx rctx = bf.preInvokeRemote(3, "");
		JSessionContext ctx = null;
		try {
			ctx = getICtx();
			return ((GreeterBean) ctx.getInstance()).greet(name);
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			// Stores the exception in sysExc, then wraps rather than rethrows it, unlike the local
			// wrappers, so the caller gets a RemoteException whose cause is the original.
			throw new RemoteException("greet", e);
		} finally {
			if (ctx != null)
				releaseICtx(ctx);
			bf.postInvokeRemote(rctx);
		}
	}
}
