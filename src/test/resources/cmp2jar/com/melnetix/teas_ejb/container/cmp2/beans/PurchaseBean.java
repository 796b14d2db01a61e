/*
 * Abstract CMP 2.x entity with three persistent fields declared as abstract accessors and empty
 * lifecycle callbacks; a subclass implements the accessors.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;

/** Test input: a CMP 2.x entity whose key comes from a sequence table. */
public abstract class PurchaseBean implements EntityBean {

	public abstract Integer getId();

	public abstract void setId(Integer id);

	public abstract String getProduct();

	public abstract void setProduct(String product);

	public abstract int getQuantity();

	public abstract void setQuantity(int quantity);

	/**
	 * Sets only product and quantity and returns null, so the id is never set by the bean. It must
	 * be filled in by the container when the entity is created.
	 */
	public Integer ejbCreate(String product, int quantity) {
		setProduct(product);
		setQuantity(quantity);
		return null;
	}

	public void ejbPostCreate(String product, int quantity) {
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
