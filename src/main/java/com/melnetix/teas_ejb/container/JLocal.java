/*
 * Abstract base for local bean objects that keeps their factory, whose export step always reports
 * success and whose unexport does nothing.
 */
package com.melnetix.teas_ejb.container;

public abstract class JLocal implements javax.ejb.EJBLocalObject {

	public JLocal(JFactory bf) {
		this.bf = bf;
	}
	
	public boolean exportObject() {
		return true;
	}

	public void unexportObject() {
	}

	protected JFactory bf;

}
