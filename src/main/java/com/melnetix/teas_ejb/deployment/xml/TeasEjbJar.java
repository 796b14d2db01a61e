package com.melnetix.teas_ejb.deployment.xml;

import java.util.List;

/**
 * The teas-ejb-jar root of a module's META-INF/teas-ejb-jar.xml: the vendor settings of its beans.
 */
public interface TeasEjbJar extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "teas-ejb-jar";

	/** The teas-session elements, as TeasSession. */
	public List getTeasSessionList();

	/** The teas-entity elements, as TeasEntity. */
	public List getTeasEntityList();

	/** The teas-message-driven elements, as TeasMessageDriven. */
	public List getTeasMessageDrivenList();

	public TeasSecurity getTeasSecurity();

	public void marshal(java.io.Writer output) throws java.io.IOException;
}
