/*
 * Implements ProductBean's abstract accessors and selects against the cmp2 entity context. Each
 * field read or write looks up the named field on the store manager's entity bridge and goes
 * through the context. Each select fetches a query command from the query manager and runs it.
 * setEntityContext must run before any of these, because all of them go through ctx.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import com.melnetix.teas_ejb.container.cmp2.JEntityContext;

import java.util.Collection;

import javax.ejb.EntityContext;
import javax.ejb.FinderException;

/** Test input: the derived class of ProductBean, as the deploy tool would write it. */
public class TeasProductBean extends ProductBean {
	/**
	 * Kept as the cmp2 type because the accessors need its store manager; the cast in
	 * setEntityContext fails for any other context type.
	 */
	private JEntityContext ctx;

	public void setEntityContext(EntityContext c) {
		ctx = (JEntityContext) c;
		super.setEntityContext(c);
	}

	/**
	 * The field names used here must match the names known to the entity bridge; nothing in this
	 * class checks them.
	 */
	private Object get(String field) {
		return ctx.getStoreManager().getEntityBridge().getFieldByName(field).getValue(ctx);
	}

	private void set(String field, Object value) {
		ctx.getStoreManager().getEntityBridge().getFieldByName(field).setValue(ctx, value);
	}

	public String getCode() {
		return (String) get("code");
	}

	public void setCode(String code) {
		set("code", code);
	}

	public String getName() {
		return (String) get("name");
	}

	public void setName(String name) {
		set("name", name);
	}

	public double getPrice() {
		// An unboxing cast: a null or non-Double stored value throws here instead of returning a
		// number.
		return (Double) get("price");
	}

	public void setPrice(double price) {
		set("price", price);
	}

	public String getNote() {
		return (String) get("note");
	}

	public void setNote(String note) {
		set("note", note);
	}

	public Collection ejbSelectNames(double price) throws FinderException {
		// The same method name and arguments are used both to fetch the command and to run it;
		// price is boxed to Double in each array.
		return ctx.getStoreManager().getQueryManager().getQueryCommand("ejbSelectNames", new Object[] { price })
				.executeCollection("ejbSelectNames", new Object[] { price }, ctx, true);
	}

	public long ejbSelectCount() throws FinderException {
		// Expects the single result as a Long; a null result throws on unboxing.
		return (Long) ctx.getStoreManager().getQueryManager().getQueryCommand("ejbSelectCount", new Object[0])
				.executeOne("ejbSelectCount", new Object[0], ctx);
	}
}
