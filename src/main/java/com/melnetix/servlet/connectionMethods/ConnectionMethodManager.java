package com.melnetix.servlet.connectionMethods;

import java.util.Hashtable;

/**
 * The registered connection methods of the servlet container, by id, and the classes that
 * implement each connection type.
 */
public class ConnectionMethodManager {

	private Hashtable methods = new Hashtable();

	private Hashtable defaults = new Hashtable();

	public ConnectionMethodManager() {
		defaults.put("http", "com.melnetix.servlet.connectionMethods.http.HttpConnectionMethod");
		defaults.put("https", "com.melnetix.servlet.connectionMethods.https.HttpsConnectionMethod");
		defaults.put("MelneTixDirector",
				"com.melnetix.servlet.connectionMethods.MelneTixDirector.MelneTixDirectorConnectionMethod");
	}

	/**
	 * A snapshot of the registered ids.
	 */
	public synchronized String[] getIDs() {
		String[] ids = new String[methods.size()];
		methods.keySet().toArray(ids);
		return ids;
	}

	/**
	 * The method registered under the id, or null (also for a null id).
	 */
	public ConnectionMethod get(String id) {
		return (id == null) ? null : (ConnectionMethod)methods.get(id);
	}

	public synchronized void add(String id, ConnectionMethod cm) throws ConnectionMethodException {
		if (methods.containsKey(id)) {
			throw new ConnectionMethodException("Connection method " + id + " already exists");
		}
		methods.put(id, cm);
	}

	public synchronized void delete(String id) throws ConnectionMethodException {
		if (methods.remove(id) == null) {
			throw new ConnectionMethodException("Connection method " + id + " not found");
		}
	}

	/**
	 * Connection type ("http", "https", "MelneTixDirector") to the name of its class.
	 */
	public Hashtable getDefaultConnectionMethods() {
		return defaults;
	}
}
