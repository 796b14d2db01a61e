package com.melnetix.teas_ejb.deployment.xml;

/**
 * The text-only cluster-lb element of a vendor deployment descriptor.
 */
public interface ClusterLB extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "cluster-lb";

	public String getValue();
}
