package com.melnetix.servlet.connectionMethods;

/**
 * What a connection method reports about one of its channels.
 */
public class ChannelStatus {

	/** The web app the channel serves. */
	public String servletID;
}
