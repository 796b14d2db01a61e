/*
 * Holds the max-beans-in-free-pool text as a string; no numeric check is made when it is read.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only max-beans-in-free-pool element.
 */
public class MaxBeansInFreePoolImpl extends TextElementImpl implements MaxBeansInFreePool {

	public MaxBeansInFreePoolImpl() {
		super("max-beans-in-free-pool");
	}

	public static MaxBeansInFreePoolImpl newInstance() {
		return new MaxBeansInFreePoolImpl();
	}
}
