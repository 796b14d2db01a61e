package com.melnetix.servlet.connectionMethods;

/**
 * A channel of a connection method: requests under its URL prefix go to its servlet ID while it
 * is enabled.
 */
public class Channel {

	private String id;
	private String urlPrefix;
	private String servletID;
	private boolean enabled = false;
	private long requestCount = 0;

	public Channel(String id, String urlPrefix, String servletID) {
		this.id = id;
		this.urlPrefix = urlPrefix;
		this.servletID = servletID;
	}

	public String getID() {
		return id;
	}

	public String getURLPrefix() {
		return urlPrefix;
	}

	public String getServletID() {
		return servletID;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public synchronized void incrRequestCount() {
		requestCount++;
	}
}
