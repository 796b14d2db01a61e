package com.melnetix.teas_ejb.deployment.api;

/**
 * A resource-ref of a bean: its name under java:comp/env, the JNDI name it links to (teas-resource)
 * and its res-type.
 */
public class ResourceRefDesc {

	private String name;
	private String jndiName;
	private Class type;

	ResourceRefDesc(String name, String jndiName, Class type) {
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

	/**
	 * True for a javax.sql.DataSource.
	 */
	public boolean isJdbc() {
		return javax.sql.DataSource.class.isAssignableFrom(type);
	}

	public Class getType() {
		return type;
	}
}
