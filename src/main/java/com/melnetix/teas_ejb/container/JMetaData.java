/*
 * Captures a bean's home and descriptor data at construction and serves it as EJBMetaData. The
 * kind is derived from the descriptor's type. Any descriptor that is not an EntityDesc counts as a
 * session, and only an EntityDesc supplies a primary key class.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.EntityDesc;
import com.melnetix.teas_ejb.deployment.api.SessionStatelessDesc;

import java.io.Serializable;

import javax.ejb.EJBHome;
import javax.ejb.EJBMetaData;

/**
 * The EJBMetaData of a bean, built from its home and descriptor.
 */
public class JMetaData implements EJBMetaData, Serializable {

	private EJBHome home;
	private Class homeClass;
	private Class remoteClass;
	private Class pkClass;
	private boolean session;
	private boolean stateless;

	public JMetaData(JHome home, BeanDesc dd) {
		this.home = home;
		this.homeClass = dd.getHomeClass();
		this.remoteClass = dd.getRemoteClass();
		if (dd instanceof EntityDesc)
			this.pkClass = ((EntityDesc) dd).getPrimaryKeyClass();
		this.session = !(dd instanceof EntityDesc);
		this.stateless = dd instanceof SessionStatelessDesc;
	}

	public EJBHome getEJBHome() {
		return home;
	}

	public Class getHomeInterfaceClass() {
		return homeClass;
	}

	public Class getRemoteInterfaceClass() {
		return remoteClass;
	}

	public Class getPrimaryKeyClass() {
		// A session bean has no primary key class, so asking for one throws instead of returning
		// null.
		if (session)
			throw new javax.ejb.EJBException("No primary key for a session bean");
		return pkClass;
	}

	public boolean isSession() {
		return session;
	}

	public boolean isStatelessSession() {
		return stateless;
	}
}
