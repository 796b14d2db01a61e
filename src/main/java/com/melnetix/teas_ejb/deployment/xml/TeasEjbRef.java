package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-ejb-ref element: the JNDI name an ejb-ref of the bean is linked to.
 */
public interface TeasEjbRef extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "teas-ejb-ref";

	public EjbRefName getEjbRefName();

	public JndiName getJndiName();
}
