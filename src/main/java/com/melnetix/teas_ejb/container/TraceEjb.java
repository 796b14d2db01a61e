/*
 * Static helpers that write container trace and error messages to the "Tongserver" channel of the
 * central logger, which is fetched on first use and kept in a static field.
 */
package com.melnetix.teas_ejb.container;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

/**
 * Trace and error output of the EJB container, on the "Tongserver" log channel.
 */
public class TraceEjb {

	private static LogChannel logger = null;

	private static LogChannel channel() {
		if (logger == null)
			logger = Logger.getCentralLogger().getChannel("Tongserver");
		return logger;
	}

	public static boolean isDebugIc() {
		// Both this and isDebugSecurity test the one level that debugIc, debugSecurity, debugTx
		// and debugJms write at, so either can guard costly message building for any of them.
		return channel().isEnabled(7);
	}

	public static void debugIc(String msg) {
		channel().write(7, msg);
	}

	public static void debugIc(String prefix, String msg) {
		channel().write(7, prefix + msg);
	}

	public static boolean isDebugSecurity() {
		return channel().isEnabled(7);
	}

	public static void debugSecurity(String msg) {
		channel().write(7, msg);
	}

	public static void debugTx(String msg) {
		channel().write(7, msg);
	}

	public static void debugJms(String msg) {
		channel().write(7, msg);
	}

	public static void verbose(String msg) {
		channel().write(6, msg);
	}

	public static void error(String msg) {
		channel().write(3, msg);
	}

	public static void error(String msg, Throwable t) {
		channel().write(3, msg, t);
	}
}
