package com.melnetix.teas_ejb.container.cmp2;

import java.sql.SQLException;

import javax.ejb.CreateException;
import javax.ejb.DuplicateKeyException;

/**
 * Creates CMP entities whose key the bean's ejbCreate sets: the row is inserted at once, so an
 * existing key fails the create.
 */
public class ApplicationKeyCreateCommand implements CreateCommand {

	public void init(CMPPersistenceStoreManager manager) {
	}

	public Object execute(Object[] args, JEntityContext ctx) throws CreateException {
		if (ctx.getId() == null)
			throw new CreateException("ejbCreate set no primary key");
		try {
			((PersistentContext) ctx.getPersistenceContext()).flush();
		} catch (SQLException e) {
			// SQLState class 23 is an integrity constraint violation
			if (e.getSQLState() != null && e.getSQLState().startsWith("23"))
				throw new DuplicateKeyException("Duplicate key: pk=" + ctx.getId());
			throw new CreateException("Failed to create instance: pk=" + ctx.getId() + ", state=" + e.getSQLState()
					+ ", msg=" + e.getMessage());
		}
		return ctx.getId();
	}
}
