/*
 * Abstract CMP 2.x entity: its persistent fields exist only as abstract accessors, and two
 * abstract ejbSelect methods stand for container queries. A subclass supplies their bodies. The
 * lifecycle callbacks are empty.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import java.util.Collection;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/** Test input: a CMP 2.x entity with an application key. */
public abstract class ProductBean implements EntityBean {

	public abstract String getCode();

	public abstract void setCode(String code);

	public abstract String getName();

	public abstract void setName(String name);

	public abstract double getPrice();

	public abstract void setPrice(double price);

	public abstract String getNote();

	public abstract void setNote(String note);

	/**
	 * Select methods are not on the client view; namesAbove and count expose their results as
	 * business methods.
	 */
	public abstract Collection ejbSelectNames(double price) throws FinderException;

	public abstract long ejbSelectCount() throws FinderException;

	public String ejbCreate(String code, String name, double price) {
		setCode(code);
		setName(name);
		setPrice(price);
		// Returning null is the CMP convention; the key is produced by the container, as the store
		// manager's createEntity call in Calls shows.
		return null;
	}

	public void ejbPostCreate(String code, String name, double price) {
	}

	/**
	 * FinderException is checked and undeclared here, so it is wrapped in EJBException, which
	 * Calls.call rethrows without wrapping again.
	 */
	public Collection namesAbove(double price) {
		try {
			return ejbSelectNames(price);
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}

	public long count() {
		try {
			return ejbSelectCount();
		} catch (FinderException e) {
			throw new EJBException(e);
		}
	}

	public void setEntityContext(EntityContext ctx) {
	}

	public void unsetEntityContext() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbLoad() {
	}

	public void ejbStore() {
	}

	public void ejbRemove() {
	}
}
