package com.melnetix.teas_ejb.deployment.api;

/**
 * An ejb-local-ref of a bean: its name under java:comp/env, its ejb-link and the local JNDI name
 * of the linked bean (or of its teas-ejb-ref when the link leaves the module).
 */
public class EjbLocalRefDesc {

	private String name;
	private String ejbLink;
	String jndiLocalName;

	EjbLocalRefDesc(String name, String ejbLink, String jndiLocalName) {
		this.name = name;
		this.ejbLink = ejbLink;
		this.jndiLocalName = jndiLocalName;
	}

	public String getName() {
		return name;
	}

	public String getEjbLink() {
		return ejbLink;
	}

	public String getJndiLocalName() {
		return jndiLocalName;
	}
}
