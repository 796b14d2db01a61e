package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-resource element: the JNDI name a resource-ref of the bean is linked to.
 */
public interface TeasResource extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "teas-resource";

	/** The text of the res-ref-name child, or null. */
	public String getResRefName();

	public JndiName getJndiName();
}
