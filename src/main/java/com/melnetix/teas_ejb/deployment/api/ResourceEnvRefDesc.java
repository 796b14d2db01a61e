package com.melnetix.teas_ejb.deployment.api;

/**
 * A resource-env-ref of a bean: its name under java:comp/env, the JNDI name it links to
 * (teas-resource-env) and its resource-env-ref-type.
 */
public class ResourceEnvRefDesc {

	private String name;
	private String jndiName;
	private Class type;

	ResourceEnvRefDesc(String name, String jndiName, Class type) {
		this.name = name;
		this.jndiName = jndiName;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getJndiName() {
		return jndiName;
	}

	public Class getType() {
		return type;
	}
}
