package com.melnetix.servlet.connectionMethods;

import com.melnetix.servlet.servletManager.ServletManager;

/**
 * Base of the connection methods: keeps the type, port, servlet manager, channel table and
 * traffic counts, and does the channel operations, recording each channel's URL prefix as a
 * context path of its web app in the servlet manager.
 */
public abstract class StandardConnectionMethod implements ConnectionMethod {

	protected String cmType;
	protected int port;
	protected ServletManager servletManager;
	protected ChannelTable channelTable = new ChannelTable();

	private String id;
	private long requestCount = 0;
	private long bytesSent = 0;
	private long bytesReceived = 0;

	public void initialize(String id, ServletManager manager) throws ConnectionMethodException {
		this.id = id;
		this.servletManager = manager;
	}

	/**
	 * Subclasses release their port and call this; the channels stay in the table.
	 */
	public void destroy() throws ConnectionMethodException {
	}

	public String getType() {
		return cmType;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public synchronized void incrRequestCount() {
		requestCount++;
	}

	public synchronized void addBytesSent(long n) {
		bytesSent += n;
	}

	public synchronized void addBytesReceived(long n) {
		bytesReceived += n;
	}

	/**
	 * Adds a disabled channel and records its prefix as a context path of the web app; the id
	 * must be new and the prefix valid for this method.
	 */
	public void addChannel(String channelId, String urlPrefix, String servletId) throws ConnectionMethodException {
		if (channelTable.findID(channelId) != null) {
			throw new ConnectionMethodException("Channel " + channelId + " already exists");
		}
		if (!channelURLIsValid(urlPrefix)) {
			throw new ConnectionMethodException("Invalid URL prefix " + urlPrefix + " for channel " + channelId);
		}
		servletManager.recordContextPath(servletId, urlPrefix);
		channelTable.add(new Channel(channelId, urlPrefix.trim(), servletId));
	}

	/**
	 * Removes the channel and its context path from the web app.
	 */
	public void deleteChannel(String channelId) throws ConnectionMethodException {
		Channel ch = findChannel(channelId);
		channelTable.remove(ch);
		servletManager.removeContextPath(ch.getServletID(), ch.getURLPrefix());
	}

	public void enableChannel(String channelId) throws ConnectionMethodException {
		findChannel(channelId).setEnabled(true);
	}

	public void disableChannel(String channelId) throws ConnectionMethodException {
		findChannel(channelId).setEnabled(false);
	}

	public String[] getChannelIDs() {
		return channelTable.getIDs();
	}

	public ChannelStatus getChannelStatus(String channelId) {
		Channel ch = channelTable.findID(channelId);
		if (ch == null) {
			return null;
		}
		ChannelStatus status = new ChannelStatus();
		status.servletID = ch.getServletID();
		return status;
	}

	private Channel findChannel(String channelId) throws ConnectionMethodException {
		Channel ch = channelTable.findID(channelId);
		if (ch == null) {
			throw new ConnectionMethodException("Invalid channel id " + channelId + " for connection method " + id);
		}
		return ch;
	}
}
