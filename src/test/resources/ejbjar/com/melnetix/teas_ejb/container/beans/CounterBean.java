/*
 * Stateful session bean holding a running total seeded by ejbCreate; add returns the new total, so
 * a start of 10 followed by add(5) gives 15. open creates an Account entity through its local home
 * and deposits into it in the same call.
 */
package com.melnetix.teas_ejb.container.beans;

import javax.ejb.EJBException;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.InitialContext;

/** Test input: a stateful session bean. */
public class CounterBean implements SessionBean {
	private int total;

	public void setSessionContext(SessionContext ctx) {
	}

	public void ejbCreate(int start) {
		total = start;
	}

	public void ejbRemove() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public int add(int n) {
		// The compound assignment's value is the updated total.
		return total += n;
	}

	public void open(String id, int balance, int deposit) {
		try {
			((Beans.AccountLocalHome) new InitialContext().lookup("java:comp/env/ejb/Account")).create(id, balance).deposit(deposit);
		} catch (Exception e) {
			// Naming, create and deposit failures all surface as an unchecked EJBException.
			throw new EJBException(e);
		}
	}
}
