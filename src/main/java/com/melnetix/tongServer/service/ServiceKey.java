/*
 * Serializable identifier for a passivated service. Two keys are equal only when they have the
 * same concrete class and the same id, so subclasses with id 5 each do not match each other; the
 * hash is the id itself.
 */
package com.melnetix.tongServer.service;

import java.io.Serializable;

public abstract class ServiceKey implements Serializable {
	protected int id = 0;
	public boolean equals(Object o) {
		if (o != null && o.getClass().equals(this.getClass())) {
			ServiceKey testKey = (ServiceKey)o;
			return this.id == testKey.id;
		} else {
			return false;
		}
	}
	public int hashCode() { return id; }
}
