package com.pelbevia.logging;

import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * Sets up the server's central logger from the log section of conf/melnetix.xml.
 */
public class MelneTixLog {

	private static MelneTixLog instance;

	private StandardLogger logger;

	private MelneTixLog() {
		logger = new StandardLogger(true);
	}

	/**
	 * Makes the central logger on the first call.
	 */
	public static synchronized MelneTixLog getInstance() {
		if (instance == null)
			instance = new MelneTixLog();
		return instance;
	}

	/**
	 * Applies the log files, the levels for the files and for stderr, the maximum file size and the
	 * console redirection. Relative file names are taken from the server root.
	 */
	public static void configureLog() {
		StandardLogger logger = getInstance().logger;
		String[] names = MelneTixConfig.getLogFiles();
		File[] files = new File[names.length];
		for (int i = 0; i < names.length; i++) {
			files[i] = new File(names[i]);
			if (!files[i].isAbsolute())
				files[i] = new File(MelneTixConfig.MELNETIX_ROOT, names[i]);
		}
		try {
			logger.configure(files, MelneTixConfig.getLogToFileLevels(),
					MelneTixConfig.getLogToStderrLevels(), MelneTixConfig.getMaxLogFileSize());
		} catch (IOException e) {
			System.err.println("Cannot open log file: " + e);
		}
		if (MelneTixConfig.isRedirectConsole()) {
			LogChannel console = logger.getChannel("Console");
			System.setOut(new PrintStream(new ChannelStream(console, logger.getLevel("INFO")), true));
			System.setErr(new PrintStream(new ChannelStream(console, logger.getLevel("ERROR")), true));
		}
	}

	/**
	 * Passes each line written to it to a channel at one level.
	 */
	private static class ChannelStream extends OutputStream {
		private ByteArrayOutputStream line = new ByteArrayOutputStream();
		private LogChannel channel;
		private int level;

		ChannelStream(LogChannel channel, int level) {
			this.channel = channel;
			this.level = level;
		}

		public synchronized void write(int b) {
			if (b == '\n') {
				String text = line.toString();
				line.reset();
				channel.write(level, text.endsWith("\r") ? text.substring(0, text.length() - 1) : text);
			} else {
				line.write(b);
			}
		}
	}
}
