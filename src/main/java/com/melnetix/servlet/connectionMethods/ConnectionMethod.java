package com.melnetix.servlet.connectionMethods;

import com.melnetix.servlet.servletManager.ServletManager;

/**
 * A front end that takes requests on a port and hands them to the web apps bound to it by
 * channels (a channel joins a URL prefix to a servlet ID).
 */
public interface ConnectionMethod {

	/**
	 * Starts the method under the given id; the servlet manager serves its requests.
	 */
	public void initialize(String id, ServletManager manager) throws ConnectionMethodException;

	/**
	 * Stops the method and releases its port.
	 */
	public void destroy() throws ConnectionMethodException;

	public String getType();

	public int getPort();

	/**
	 * True when the other method is of the same class and listens on the same port.
	 */
	public boolean equivalent(ConnectionMethod cm);

	/**
	 * Binds a URL prefix to a servlet ID; the new channel starts disabled.
	 */
	public void addChannel(String channelId, String urlPrefix, String servletId) throws ConnectionMethodException;

	public void deleteChannel(String channelId) throws ConnectionMethodException;

	public void enableChannel(String channelId) throws ConnectionMethodException;

	public void disableChannel(String channelId) throws ConnectionMethodException;

	public String[] getChannelIDs();

	/**
	 * The status of a channel of this method, or null for an unknown id.
	 */
	public ChannelStatus getChannelStatus(String channelId);

	public boolean channelURLIsValid(String urlPrefix) throws ConnectionMethodException;
}
