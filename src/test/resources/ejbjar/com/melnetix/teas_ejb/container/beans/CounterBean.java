package com.melnetix.teas_ejb.container.beans;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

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
		return total += n;
	}
}
