package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import javax.ejb.RemoveException;

/**
 * Base class of the local home wrappers of the session beans.
 */
public abstract class JSessionLocalHome extends JLocalHome {

	public JSessionLocalHome(BeanDesc dd, JSessionFactory bf) {
		super(dd, bf);
	}

	/** A new local bean object, made by the wrapper. */
	protected abstract JSessionLocal createLocalObject();

	public void remove(Object primaryKey) throws RemoveException {
		throw new RemoveException("A session bean has no primary key");
	}
}
