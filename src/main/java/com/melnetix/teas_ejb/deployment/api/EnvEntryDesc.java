package com.melnetix.teas_ejb.deployment.api;

/**
 * An env-entry of a bean: its name under java:comp/env and its value, of its env-entry-type.
 */
public class EnvEntryDesc {

	private String name;
	private Object value;

	EnvEntryDesc(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
