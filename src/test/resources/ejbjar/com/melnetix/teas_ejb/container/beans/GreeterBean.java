/*
 * Stateless session bean whose methods each exercise one container service: an environment entry
 * lookup, a JDBC insert with an optional rollback mark, a thrown runtime exception, and the
 * caller's principal name.
 */
package com.melnetix.teas_ejb.container.beans;

import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/** Test input: a stateless session bean. */
public class GreeterBean implements SessionBean {
	private SessionContext ctx;

	public void setSessionContext(SessionContext ctx) {
		this.ctx = ctx;
	}

	public void ejbCreate() {
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public String greet(String name) {
		try {
			// The entry is joined to the name through toString with a space, so greeting "hi" and
			// name "world" give "hi world".
			return new InitialContext().lookup("java:comp/env/greeting") + " " + name;
		} catch (Exception e) {
			throw new EJBException(e);
		}
	}

	public void insert(String name, boolean rollbackOnly) {
		try {
			DataSource ds = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/DB");
			Connection c = ds.getConnection();
			PreparedStatement ps = c.prepareStatement("INSERT INTO greeted VALUES (?)");
			ps.setString(1, name);
			ps.executeUpdate();
			c.close();
		} catch (Exception e) {
			throw new EJBException(e);
		}
		// The rollback mark is set only after the insert has run, so the row is written through
		// the connection while the transaction is marked to roll back.
		if (rollbackOnly)
			ctx.setRollbackOnly();
	}

	public void fail() {
		// Thrown unconditionally as an unchecked exception, so every call fails as a system
		// exception.
		throw new IllegalStateException("fail");
	}

	public String secret() {
		// Uses the context stored by setSessionContext; the name comes from the container's caller
		// principal.
		return ctx.getCallerPrincipal().getName();
	}
}
