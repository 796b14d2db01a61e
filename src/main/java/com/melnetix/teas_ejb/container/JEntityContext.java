/*
 * Entity bean context that holds the primary key and a persistence context object for its
 * instance. The id is null while the instance sits anonymous in the pool. getEJBObject and
 * getEJBLocalObject look up the factory's per-key objects, so they need an identity.
 */
package com.melnetix.teas_ejb.container;

import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/**
 * The EntityContext of an entity bean instance, with the primary key it holds.
 */
public class JEntityContext extends JContext implements EntityContext {

	protected Object id = null;
	protected Object persistenceContext = null;

	public JEntityContext(JEntityFactory bf, EntityBean bean) {
		super(bf, bean);
		// Copies the factory's homes, each of which is null when the bean declares no such home.
		home = bf.getHome();
		localhome = bf.getLocalHome();
	}

	public Object getId() {
		return id;
	}

	public void setId(Object id) {
		this.id = id;
	}

	public Object getPrimaryKey() throws IllegalStateException {
		// Unlike getId, which just returns null, this refuses an anonymous instance.
		if (id == null)
			throw new IllegalStateException("No identity");
		return id;
	}

	public Object getPersistenceContext() {
		return persistenceContext;
	}

	public void setPersistenceContext(Object pc) {
		this.persistenceContext = pc;
	}

	public EntityBean getInstance() {
		return (EntityBean) instance;
	}

	/** Forgets the identity before the instance goes back to the pool. */
	public void clear() {
		id = null;
		persistenceContext = null;
	}

	public EJBObject getEJBObject() throws IllegalStateException {
		return ((JEntityFactory) bf).getEJBObject(getPrimaryKey());
	}

	public EJBLocalObject getEJBLocalObject() throws IllegalStateException {
		return ((JEntityFactory) bf).getEJBLocalObject(getPrimaryKey());
	}
}
