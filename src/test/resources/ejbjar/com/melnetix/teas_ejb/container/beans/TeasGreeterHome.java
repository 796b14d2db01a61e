/*
 * Remote home for Greeter: each create call goes through createRemoteObject, so it returns a new
 * TeasGreeterRemote, cast to Beans.Greeter, which that class implements; nothing is pooled or
 * reused here.
 */
package com.melnetix.teas_ejb.container.beans;

import com.melnetix.teas_ejb.container.JSessionFactory;
import com.melnetix.teas_ejb.container.JSessionHome;
import com.melnetix.teas_ejb.container.JSessionRemote;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.rmi.RemoteException;

/** Test input: the remote home wrapper of Greeter, as the deploy tool would write it. */
public class TeasGreeterHome extends JSessionHome implements Beans.GreeterHome {
	public static final String TEAS_VERSION = "4.0";

	public TeasGreeterHome(BeanDesc dd, JSessionFactory bf) throws RemoteException {
		super(dd, bf);
	}

	protected JSessionRemote createRemoteObject() throws RemoteException {
		return new TeasGreeterRemote((JSessionFactory) bf);
	}

	public Beans.Greeter create() throws RemoteException {
		return (Beans.Greeter) createRemoteObject();
	}

}
