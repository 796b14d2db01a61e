package com.melnetix.teas_ejb.deployment.api;

/**
 * An ejb-ref of a bean: its name under java:comp/env, its ejb-link and the JNDI name of its
 * teas-ejb-ref, either of which may be null.
 */
public class EjbRefDesc {

	private String name;
	private String ejbLink;
	private String jndiName;

	EjbRefDesc(String name, String ejbLink, String jndiName) {
		this.name = name;
		this.ejbLink = ejbLink;
		this.jndiName = jndiName;
	}

	public String getName() {
		return name;
	}

	public String getEjbLink() {
		return ejbLink;
	}

	public String getJndiName() {
		return jndiName;
	}
}
