package com.pelbevia.logging;

/**
 * Source of named log channels; the process has one central logger.
 */
public abstract class Logger {

	/**
	 * Set by the first logger made central; null until then.
	 */
	protected static Logger centralLogger = null;

	public static Logger getCentralLogger() {
		return centralLogger;
	}

	public abstract LogChannel getChannel(String facility);
}
