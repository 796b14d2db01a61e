/*
 * Implements PurchaseBean's abstract accessors by name lookup on the store manager's entity
 * bridge, reading and writing values through the cmp2 context. setEntityContext must be called
 * before any accessor.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import com.melnetix.teas_ejb.container.cmp2.JEntityContext;

import javax.ejb.EntityContext;

/** Test input: the derived class of PurchaseBean, as the deploy tool would write it. */
public class TeasPurchaseBean extends PurchaseBean {
	/**
	 * The cast in setEntityContext fails for any context outside the cmp2 type.
	 */
	private JEntityContext ctx;

	public void setEntityContext(EntityContext c) {
		ctx = (JEntityContext) c;
		super.setEntityContext(c);
	}

	private Object get(String field) {
		return ctx.getStoreManager().getEntityBridge().getFieldByName(field).getValue(ctx);
	}

	private void set(String field, Object value) {
		ctx.getStoreManager().getEntityBridge().getFieldByName(field).setValue(ctx, value);
	}

	public Integer getId() {
		return (Integer) get("id");
	}

	public void setId(Integer id) {
		set("id", id);
	}

	public String getProduct() {
		return (String) get("product");
	}

	public void setProduct(String product) {
		set("product", product);
	}

	public int getQuantity() {
		// Unboxing cast: a null quantity throws NullPointerException rather than returning 0.
		return (Integer) get("quantity");
	}

	public void setQuantity(int quantity) {
		set("quantity", quantity);
	}
}
