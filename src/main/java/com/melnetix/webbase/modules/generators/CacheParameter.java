/*
 * Holds cache settings as strings, which CacheManager parses as whole numbers of megabytes and
 * seconds. The static minCacheSize and minTimeToLive are shared lower limits: CacheManager clamps
 * any smaller size or time-to-live up to them.
 */
package com.melnetix.webbase.modules.generators;

import java.io.Serializable;

public class CacheParameter implements Serializable {
	public String maxCacheSize = "";
	public static String minCacheSize = "2";
	public String maxFileSize = "1";
	public String timeToLive = "";
	public static String minTimeToLive = "5";
	public String isCacheEnabled = "";

	public CacheParameter() {
		// Defaults to a 50 MB cache, a 1 MB per-file limit, a 5 second time-to-live and the flag
		// "enable".
		this("50", "1", "5", "enable");
	}

	public CacheParameter(String maxCacheSize, String maxFileSize, String timeToLive, String isCacheEnabled) {
		this.maxCacheSize = maxCacheSize;
		this.maxFileSize = maxFileSize;
		this.timeToLive = timeToLive;
		this.isCacheEnabled = isCacheEnabled;
	}

	public String getMaxCacheSize() {
		return this.maxCacheSize;
	}

	public void setMaxCacheSize(String maxCacheSize) {
		this.maxCacheSize = maxCacheSize;
	}

	public String getMaxFileSize() {
		return this.maxFileSize;
	}

	public void setMaxFileSize(String maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public void setIsCacheEnabled(String isCacheEnabled) {
		this.isCacheEnabled = isCacheEnabled;
	}

	public String getIsCacheEnabled() {
		return this.isCacheEnabled;
	}

	public String getTimeToLive() {
		return this.timeToLive;
	}

	public void setTimeToLive(String timeToLive) {
		this.timeToLive = timeToLive;
	}
}
