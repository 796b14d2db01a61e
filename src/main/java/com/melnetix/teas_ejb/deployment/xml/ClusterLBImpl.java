/*
 * Holds the cluster-lb text; the base class parses it and writes it back on one line.
 */
package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the text-only cluster-lb element.
 */
public class ClusterLBImpl extends TextElementImpl implements ClusterLB {

	public ClusterLBImpl() {
		super("cluster-lb");
	}

	public static ClusterLBImpl newInstance() {
		return new ClusterLBImpl();
	}
}
