/*
 * Bean-managed persistence over one table. ejbCreate inserts a row, ejbFindByPrimaryKey checks
 * that one exists, ejbLoad reads the balance for the context's key and ejbStore writes it back,
 * each through the private sql helper. Business methods touch only the fields, so a deposit
 * reaches the table only when the container calls ejbStore.
 */
package com.melnetix.teas_ejb.container.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.ObjectNotFoundException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/** Test input: an entity bean with bean-managed persistence in the table account. */
public class AccountBean implements EntityBean {
	private EntityContext ctx;
	private String id;
	private int balance;

	public String ejbCreate(String id, int balance) {
		this.id = id;
		this.balance = balance;
		// No columns are named, so the values must follow the table's column order: id first, then
		// balance.
		sql("INSERT INTO account VALUES (?, ?)", id, balance);
		return id;
	}

	public void ejbPostCreate(String id, int balance) {
	}

	public String ejbFindByPrimaryKey(String id) throws ObjectNotFoundException {
		// The query yields null when no row matches, which becomes ObjectNotFoundException; the
		// key returned is the argument itself.
		if (sql("SELECT balance FROM account WHERE id = ?", id) == null)
			throw new ObjectNotFoundException(id);
		return id;
	}

	public int getBalance() {
		return balance;
	}

	public void deposit(int amount) {
		balance += amount;
	}

	public void ejbLoad() {
		// id is refreshed from the context because ejbLoad can run on an instance whose fields
		// were never set by ejbCreate.
		id = (String) ctx.getPrimaryKey();
		// Auto-unboxing: if the row is gone, sql returns null and this line throws
		// NullPointerException.
		balance = sql("SELECT balance FROM account WHERE id = ?", id);
	}

	public void ejbStore() {
		sql("UPDATE account SET balance = ? WHERE id = ?", balance, id);
	}

	public void ejbRemove() {
		sql("DELETE FROM account WHERE id = ?", id);
	}

	public void setEntityContext(EntityContext ctx) {
		this.ctx = ctx;
	}

	public void unsetEntityContext() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	/** Runs the statement; for a query, the first column of its first row or null. */
	private Integer sql(String sql, Object... args) {
		// The connection closes through try-with-resources, even when the statement fails.
		try (Connection c = ((DataSource) new InitialContext().lookup("java:comp/env/jdbc/DB")).getConnection()) {
			PreparedStatement ps = c.prepareStatement(sql);
			for (int i = 0; i < args.length; i++)
				ps.setObject(i + 1, args[i]);
			// The statement kind is chosen by a case-sensitive SELECT prefix. Anything else runs
			// as an update and returns its row count. A query returns its first int, so balance 5
			// for the given id yields 5.
			if (!sql.startsWith("SELECT"))
				return ps.executeUpdate();
			ResultSet rs = ps.executeQuery();
			return rs.next() ? rs.getInt(1) : null;
		} catch (Exception e) {
			// Any failure, including a failed JNDI lookup, becomes an EJBException.
			throw new EJBException(e);
		}
	}
}
