/*
 * SessionContext of one session bean instance, holding the home and local home taken from the
 * factory when it is made. The remote and local fields are set by the wrappers when a stateful
 * object gets this instance; until then their getters throw IllegalStateException. The removed
 * flag and the lastAccess stamp are read by the stateful factory and pool for removal and
 * time-out.
 */
package com.melnetix.teas_ejb.container;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.xml.rpc.handler.MessageContext;

/**
 * The SessionContext of a session bean instance.
 */
public class JSessionContext extends JContext implements SessionContext {

	protected JSessionRemote remote = null;
	protected JSessionLocal local = null;
	/** last time a call released this instance (stateful time-out), Long.MAX_VALUE during a call */
	protected long lastAccess = System.currentTimeMillis();
	protected boolean removed = false;

	public JSessionContext(JSessionFactory bf, SessionBean bean) {
		super(bf, bean);
		home = bf.getHome();
		localhome = bf.getLocalHome();
	}

	public SessionBean getInstance() {
		return (SessionBean) instance;
	}

	public EJBObject getEJBObject() throws IllegalStateException {
		if (remote == null)
			throw new IllegalStateException("No remote object for this bean");
		return remote;
	}

	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		if (local == null)
			throw new IllegalStateException("No local object for this bean");
		return local;
	}

	public MessageContext getMessageContext() throws IllegalStateException {
		throw new IllegalStateException("Not a web service endpoint");
	}
}
