package com.pelbevia.logging;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.Arrays;
import java.util.Hashtable;

/**
 * The central logger: levels by name, per-level output to the log files and stderr, and
 * rotation of the log files once they pass the configured size.
 */
public class StandardLogger extends Logger {

	private static final String[] STANDARD_LEVELS = {
		"EMERGENCY", "ALERT", "CRITICAL", "ERROR", "WARNING", "NOTICE", "INFO", "DEBUG" };

	boolean[] enabledLevelFlags;
	boolean[] logFileLevelFlags;
	boolean[] stderrLevelFlags;
	String[] levelNames;
	PrintWriter logFileStream;
	PrintWriter stderrStream;

	private Hashtable levels = new Hashtable();
	private Hashtable channels = new Hashtable();
	private File[] logFiles = new File[0];
	private long maxLogFileSize;
	private String[] configuredFileLevels = new String[0];

	public StandardLogger(boolean makeCentral) {
		enabledLevelFlags = new boolean[0];
		logFileLevelFlags = new boolean[0];
		stderrLevelFlags = new boolean[0];
		levelNames = new String[0];
		// Kept from before any console redirection, so stderr output still reaches the console.
		stderrStream = new PrintWriter(System.err, true);
		for (int i = 0; i < STANDARD_LEVELS.length; i++)
			getLevel(STANDARD_LEVELS[i]);
		if (makeCentral)
			centralLogger = this;
	}

	/**
	 * Returns the number of a level; an unknown name becomes a new level, enabled for no output.
	 */
	public synchronized int getLevel(String name) {
		Integer level = (Integer) levels.get(name);
		if (level != null)
			return level.intValue();
		int n = levelNames.length;
		boolean[] enabled = new boolean[n + 1];
		boolean[] toFile = new boolean[n + 1];
		boolean[] toStderr = new boolean[n + 1];
		String[] names = new String[n + 1];
		System.arraycopy(enabledLevelFlags, 0, enabled, 0, n);
		System.arraycopy(logFileLevelFlags, 0, toFile, 0, n);
		System.arraycopy(stderrLevelFlags, 0, toStderr, 0, n);
		System.arraycopy(levelNames, 0, names, 0, n);
		names[n] = name;
		// The flag arrays are replaced before the names, so a reader never sees a name without its
		// flags.
		enabledLevelFlags = enabled;
		logFileLevelFlags = toFile;
		stderrLevelFlags = toStderr;
		levelNames = names;
		levels.put(name, Integer.valueOf(n));
		return n;
	}

	public synchronized LogChannel getChannel(String facility) {
		LogChannel channel = (LogChannel) channels.get(facility);
		if (channel == null) {
			channel = new StandardLogChannel(facility, this);
			channels.put(facility, channel);
		}
		return channel;
	}

	/**
	 * Opens the log files for appending and sets which levels go to them and to stderr.
	 */
	public synchronized void configure(File[] files, String[] fileLevels, String[] stderrLevels,
			long maxSize) throws IOException {
		logFiles = files;
		maxLogFileSize = maxSize;
		openLogFiles();
		configuredFileLevels = fileLevels;
		for (int i = 0; i < stderrLevels.length; i++)
			stderrLevelFlags[getLevel(stderrLevels[i])] = true;
		setLowestFileLevel(null);
	}

	/**
	 * Sets which levels go to the log files: the standard levels down to the lowest one named,
	 * or, for null, the configured ones again.
	 */
	public synchronized void setLowestFileLevel(String lowest) {
		String[] fileLevels = lowest == null ? configuredFileLevels
				: Arrays.copyOf(STANDARD_LEVELS, Arrays.asList(STANDARD_LEVELS).indexOf(lowest) + 1);
		Arrays.fill(logFileLevelFlags, false);
		for (int i = 0; i < fileLevels.length; i++)
			logFileLevelFlags[getLevel(fileLevels[i])] = logFileStream != null;
		for (int i = 0; i < levelNames.length; i++)
			enabledLevelFlags[i] = logFileLevelFlags[i] || stderrLevelFlags[i];
	}

	private void openLogFiles() throws IOException {
		if (logFiles.length == 0) {
			logFileStream = null;
			return;
		}
		final Writer[] writers = new Writer[logFiles.length];
		try {
			for (int i = 0; i < logFiles.length; i++) {
				File parent = logFiles[i].getAbsoluteFile().getParentFile();
				if (parent != null)
					parent.mkdirs();
				writers[i] = new FileWriter(logFiles[i], true);
			}
		} catch (IOException e) {
			for (int j = 0; j < writers.length; j++) {
				if (writers[j] != null) {
					try {
						writers[j].close();
					} catch (IOException ignored) {
					}
				}
			}
			throw e;
		}
		logFileStream = new PrintWriter(new Writer() {
			public void write(char[] cbuf, int off, int len) throws IOException {
				for (int i = 0; i < writers.length; i++)
					writers[i].write(cbuf, off, len);
			}

			public void flush() throws IOException {
				for (int i = 0; i < writers.length; i++)
					writers[i].flush();
			}

			public void close() throws IOException {
				for (int i = 0; i < writers.length; i++)
					writers[i].close();
			}
		});
	}

	/**
	 * Rolls the log files over when one has grown past the maximum size: each is renamed with the
	 * suffix ".old" and a new one is started. A maximum of zero or less never rolls.
	 */
	public void checkLogFile() {
		if (maxLogFileSize <= 0)
			return;
		boolean full = false;
		for (int i = 0; i < logFiles.length; i++)
			full |= logFiles[i].length() > maxLogFileSize;
		if (!full)
			return;
		// Holding the queue's lock keeps the dispatcher off the stream while it is replaced.
		synchronized (StandardLogChannel.fifo) {
			synchronized (this) {
				logFileStream.close();
				for (int i = 0; i < logFiles.length; i++) {
					File rolled = new File(logFiles[i].getPath() + ".old");
					rolled.delete();
					logFiles[i].renameTo(rolled);
				}
				try {
					openLogFiles();
				} catch (IOException e) {
					logFileStream = null;
					setLowestFileLevel(null);
					stderrStream.println("Cannot open log file: " + e);
				}
			}
		}
	}
}
