/*
 * A static initializer resolves the server root and calls load, which reads conf/melnetix.xml
 * through Commons Configuration and caches each setting in a static field, using a default when a
 * key is missing. Getters return the cached fields. Some setters also write to the in-memory XML
 * tree, while setSocketBackLog, setCallByValue and setWarIsolation change only the field, so save
 * never persists them and the next load rereads the file value. Each load builds a new tree, and
 * if reading the file fails, every field keeps its earlier value, which on the first load is the
 * Java default.
 */
package com.melnetix.tongServer.bootstrap;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;

import java.io.File;
import java.io.IOException;

/**
 * Static holder for settings from conf/melnetix.xml; setters that write to config reach the file
 * only after save.
 */
public class MelneTixConfig {
	/**
	 * Resolved against MELNETIX_ROOT through setBasePath in load.
	 */
	private final static String MELNETIX_XML = "conf/melnetix.xml";
	/**
	 * Read on every load call, so assigning it before calling load again changes which file is
	 * read.
	 */
	public static String MELNETIX_ROOT;
	private final static String DEFAULT_DEFAULT_VIRTUAL_HOST = "";

	/**
	 * The tree from the latest load; setters and save act on whichever tree is current.
	 */
	private static XMLConfiguration config;

	private static String[] serviceClasses;

	private static String[] logFiles;

	private static String[] logToFileLevels;

	private static String[] logToStderrLevels;

	private static long maxLogFileSize;

	private static boolean redirectConsole;

	private static boolean demoDBRunning;

	private static String demoDBPort;

	private static boolean cleanConnection;

	private static String defaultVirtualHost;

	private static String defaultEncoding;

	private static boolean keepAliveEnabled;

	private static int socketBackLog;

	private static int compressionMinSize;

	/**
	 * Unlike the other fields, this one is protected rather than private.
	 */
	protected static String[] compressableMimeTypes;

	private static boolean callByValue;

	private static boolean warIsolation;

	static {
		// Only an existing path named by melnetix.root is used, in canonical form; otherwise "../"
		// relative to the working directory.
		String melneTixRoot = System.getProperty("melnetix.root");
		// Stays null unless the property names an existing file and its canonical form can be
		// resolved.
		String melneTixRootCanonicalPath = null;
		if (melneTixRoot != null) {
			File appRootFile = new File(melneTixRoot);
			if (appRootFile.exists()) {
				try {
					melneTixRootCanonicalPath = appRootFile.getCanonicalPath();
				} catch (IOException e) {
					// Nothing to do
				}
			}
		}

		if (melneTixRootCanonicalPath != null) {
			MELNETIX_ROOT = melneTixRootCanonicalPath;
		} else {
			// Without a usable property, the path is taken relative to the working directory.
			MELNETIX_ROOT = "../";
		}
		// Running load here means any first access to the class already sees loaded values.
		load();

	}

	public static String[] getServiceClasses() {

		return serviceClasses;

	}

	public static String[] getLogFiles() {

		return logFiles;

	}

	/**
	 * Stores the caller's array itself, then rewrites the list key by clearing it and adding each
	 * entry in order; an empty array leaves the key absent.
	 */
	public static void setLogFiles(String[] logFiles) {
		MelneTixConfig.logFiles = logFiles;
		config.clearProperty("log.log-files.log-file");
		for (int i = 0; i < MelneTixConfig.logFiles.length; i++) {
			config.addProperty("log.log-files.log-file", MelneTixConfig.logFiles[i]);
		}
	}

	public static String[] getLogToFileLevels() {

		return logToFileLevels;

	}

	public static void setLogToFileLevels(String[] logToFileLevels) {
		MelneTixConfig.logToFileLevels = logToFileLevels;
		config.clearProperty("log.log-to-file.level");
		for (int i = 0; i < MelneTixConfig.logToFileLevels.length; i++) {
			config.addProperty("log.log-to-file.level", MelneTixConfig.logToFileLevels[i]);
		}
	}

	public static String[] getLogToStderrLevels() {

		return logToStderrLevels;

	}

	public static void setLogToStderrLevels(String[] logToStderrLevels) {
		MelneTixConfig.logToStderrLevels = logToStderrLevels;
		config.clearProperty("log.log-to-stderr.level");
		for (int i = 0; i < MelneTixConfig.logToStderrLevels.length; i++) {
			config.addProperty("log.log-to-stderr.level", MelneTixConfig.logToStderrLevels[i]);
		}
	}

	public static long getMaxLogFileSize() {

		return maxLogFileSize;

	}

	public static void setMaxLogFileSize(long maxLogFileSize) {
		MelneTixConfig.maxLogFileSize = maxLogFileSize;
		// Stored as its decimal string.
		config.setProperty("log.max-log-file-size", String.valueOf(MelneTixConfig.maxLogFileSize));
	}

	public static boolean isRedirectConsole() {

		return redirectConsole;

	}

	public static boolean isDemoDBRunning() {

		return demoDBRunning;

	}

	public static String getDemoDBPort() {

		return demoDBPort;

	}

	public static boolean isCleanConnection() {

		return cleanConnection;
	}

	public static String getDefaultVirtualHost() {
		return defaultVirtualHost;
	}

	public static void setDefaultVirtualHost(String defaultVirtualHost) {
		MelneTixConfig.defaultVirtualHost = defaultVirtualHost;
		config.setProperty("web-container.default-virtual-host", MelneTixConfig.defaultVirtualHost);
	}

	public static String getDefaultEncoding() {
		return defaultEncoding;
	}

	public static int getSocketBackLog() {
		return socketBackLog;
	}

	public static void setSocketBackLog(int backLog) {
		// Not written to config.
		MelneTixConfig.socketBackLog = backLog;
	}

	public static boolean isKeepAliveEnabled() {
		return keepAliveEnabled;
	}

	public static boolean getCallByValue() {
		return callByValue;
	}

	public static void setCallByValue(boolean callByValue) {
		MelneTixConfig.callByValue = callByValue;
	}

	public static boolean getWarIsolation() {
		return warIsolation;
	}

	public static void setWarIsolation(boolean warIsolation) {
		MelneTixConfig.warIsolation = warIsolation;
	}

	public static int getCompressionMinSize() {
		return compressionMinSize;
	}

	public static String[] getCompressableMimeTypes() {
		return compressableMimeTypes;
	}

	public static void load() {
		config = new XMLConfiguration();

		config.setBasePath(MELNETIX_ROOT);

		config.setFileName(MELNETIX_XML);

		try {
			config.load();

			// Commons Configuration returns an empty array for a missing key, so these fields are
			// never null after a successful load.
			serviceClasses = config.getStringArray("services.service-class");

			logFiles = config.getStringArray("log.log-files.log-file");

			logToFileLevels = config.getStringArray("log.log-to-file.level");

			logToStderrLevels = config.getStringArray("log.log-to-stderr.level");

			maxLogFileSize = config.getLong("log.max-log-file-size", 0);

			redirectConsole = config.getBoolean("log.redirect-console", false);

			demoDBRunning = config.getBoolean("demo-database.run", false);

			// Null when the key is missing, since no default is given.
			demoDBPort = config.getString("demo-database.port");

			cleanConnection = config.getBoolean("datasource.clean-unclosed-connection", false);

			defaultVirtualHost = config.getString("web-container.default-virtual-host", DEFAULT_DEFAULT_VIRTUAL_HOST);

			defaultEncoding = config.getString("web-container.default-encoding", "GBK");

			keepAliveEnabled = config.getBoolean("web-container.enable-keep-alive", true);

			compressionMinSize = config.getInt("connect.compressionMinSize", 2048);

			// The fallback list applies only if the call throws; a missing key gives an empty
			// array, not these three types.
			try {
				compressableMimeTypes = config.getStringArray("connect.compressableMimeTypes.compressableMimeType");
			} catch (Exception e) {
				compressableMimeTypes = new String[] { "text/html", "text/xml", "text/plain" };
			}

			callByValue = config.getBoolean("ear-deploy.call-by-value", false);

			warIsolation = config.getBoolean("ear-deploy.war-isolation", true);

			try {
				// A non-integer value makes getInt throw, which is caught below.
				socketBackLog = config.getInt("web-container.socket-back-log", 50);
			} catch (Exception e) {
				// fall back to the default backlog of 50
				socketBackLog = 50;
			}
			// keep the backlog within 1..200
			if (socketBackLog <= 0) {
				// Zero or a negative value such as -5 becomes 50, not 1.
				socketBackLog = 50;
			} else if (socketBackLog > 200) {
				// For example, 500 becomes 200, while 100 is kept.
				socketBackLog = 200;
			}
		} catch (ConfigurationException e) {
			// The error is only printed; the new, empty config tree stays in place for later
			// setters and save.
			System.out.println(e);
		}

	}

	public static void save() {

		try {

			config.save();
		} catch (ConfigurationException e) {
			// Wrapped unchecked, so callers need not declare ConfigurationException.
			throw new RuntimeException("Cannot save " + MELNETIX_XML, e);
		}

	}

}
