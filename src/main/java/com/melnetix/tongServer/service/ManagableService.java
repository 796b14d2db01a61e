/*
 * Service whose state and named values can be read and set.
 */
package com.melnetix.tongServer.service;

public interface ManagableService extends Service {

	public Object getState();
	public Object getValue(String name);
	public void setValue(String name, Object value);
}
