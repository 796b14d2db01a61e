package com.melnetix.teas_ejb.util;

import com.melnetix.teas_ejb.container.TraceEjb;

/**
 * Log of the EJB container's commands, written through TraceEjb: errors and level 1 as errors,
 * the other levels as verbose lines.
 */
public class Log {

	private static final Log log = new Log();

	public static Log getLog() {
		return log;
	}

	public void log(String msg) {
		log(msg, null, 3);
	}

	public void log(String msg, Throwable t) {
		log(msg, t, 1);
	}

	public void log(String msg, int level) {
		log(msg, null, level);
	}

	public void log(String msg, Throwable t, int level) {
		if (t != null || level <= 1)
			TraceEjb.error(msg, t);
		else
			TraceEjb.verbose(msg);
	}
}
