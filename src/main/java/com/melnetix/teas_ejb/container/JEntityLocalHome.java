package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import javax.ejb.RemoveException;

/**
 * Base class of the local home wrappers of the entity beans.
 */
public abstract class JEntityLocalHome extends JLocalHome {

	public JEntityLocalHome(BeanDesc dd, JEntityFactory bf) {
		super(dd, bf);
	}

	/** A new local object, made by the wrapper. */
	public abstract JEntityLocal createLocalObject();

	public void remove(Object primaryKey) throws RemoveException {
		((JEntityLocal) ((JEntityFactory) bf).getEJBLocalObject(primaryKey)).remove();
	}
}
