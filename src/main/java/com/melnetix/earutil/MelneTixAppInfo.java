/*
 * Holds the deployment settings of one application, named by an EAR and a web application, as a
 * plain mutable record. Most values are kept as strings, including flag-like ones such as the
 * persistence and directory-display settings. The channel list and the three JNDI tables start out
 * empty, and their getters hand back the stored objects themselves. No setter validates, copies or
 * links values, so each field changes only through its own setter.
 */
package com.melnetix.earutil;

import com.melnetix.webbase.modules.generators.CacheParameter;

import java.util.Hashtable;
import java.util.Vector;

public class MelneTixAppInfo {
    private String earApp;
    private String webApp;
    private String description;
    private String defaultSessionTimeout;
    /**
     * Flags here are stored as given, with no parsing. Any conversion to a boolean happens in the
     * code that reads them.
     */
    private String isWorkDirPersistent;
    private String isDefaultDirectoryDisplayed;
    private String vhost;
    private String vhostaliases;
    private String recordVisitLog;
    private CacheParameter cacheParameter;
    private SessionParameter sessionParameter;
    private String urlPrefix;
    /**
     * This is a real boolean, unlike the string flags above, so it reads false until setEar is
     * called.
     */
    private boolean isEar;
    /**
     * Starts as an empty Vector, so a caller can add channels without calling setConnchnls first.
     */
    private Vector connchnls = new Vector();
    private String securityDomain;
    /**
     * All three tables start empty. A setter swaps in a new table, so a reference taken earlier
     * from a getter no longer reflects this object.
     */
    private Hashtable resourceEnvRefJNDIs = new Hashtable();
    private Hashtable resourceRefJNDIs = new Hashtable();
    private Hashtable ejbLocalRefJNDIs = new Hashtable();

    /**
     * Only the two names are set here. Every other string and parameter object stays null and
     * isEar stays false until its setter runs.
     */
    public MelneTixAppInfo(String earApp, String webApp) {
        this.earApp = earApp;
        this.webApp = webApp;
    }

    public String getDefaultSessionTimeout() {
        return this.defaultSessionTimeout;
    }

    public String getDescription() {
        return this.description;
    }

    public String getEarApp() {
        return this.earApp;
    }

    public String getIsDefaultDirectoryDisplayed() {
        return this.isDefaultDirectoryDisplayed;
    }

    public String getIsWorkDirPersistent() {
        return this.isWorkDirPersistent;
    }

    public String getWebApp() {
        return this.webApp;
    }

    public void setDefaultSessionTimeout(String defaultSessionTimeout) {
        this.defaultSessionTimeout = defaultSessionTimeout;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setEarApp(String earApp) {
        this.earApp = earApp;
    }

    public void setIsDefaultDirectoryDisplayed(String isDefaultDirectoryDisplayed) {
        this.isDefaultDirectoryDisplayed = isDefaultDirectoryDisplayed;
    }

    public void setIsWorkDirPersistent(String isWorkDirPersistent) {
        this.isWorkDirPersistent = isWorkDirPersistent;
    }

    public void setWebApp(String webApp) {
        this.webApp = webApp;
    }

    public String getUrlPrefix() {
        return this.urlPrefix;
    }

    public void setUrlPrefix(String urlPrefix) {
        this.urlPrefix = urlPrefix;
    }

    /**
     * Returns the stored Vector, not a copy, so adding to the result changes this object's list.
     */
    public Vector getConnchnls() {
        return this.connchnls;
    }

    /**
     * Keeps the caller's Vector by reference. Passing null replaces the initial empty list, and
     * getConnchnls will then return null.
     */
    public void setConnchnls(Vector connchnls) {
        this.connchnls = connchnls;
    }

    public boolean isEar() {
        return this.isEar;
    }

    public void setEar(boolean isEar) {
        this.isEar = isEar;
    }

    public String getRecordVisitLog() {
        return this.recordVisitLog;
    }

    public void setRecordVisitLog(String recordVisitLog) {
        this.recordVisitLog = recordVisitLog;
    }
    
    public String getVhost() {
        return this.vhost;
    }
    
    public String getVhostaliases() {
        return this.vhostaliases;
    }
    
    public void setVhost(String vhost) {
        this.vhost = vhost;
    }
    
    public void setVhostaliases(String vhostaliases) {
        this.vhostaliases = vhostaliases;
    }

	public CacheParameter getCacheParameter() {
		return cacheParameter;
	}

	public void setCacheParameter(CacheParameter cacheParameter) {
		this.cacheParameter = cacheParameter;
	}
	
	public SessionParameter getSessionParameter() {
		return sessionParameter;
	}

	public void setSessionParameter(SessionParameter sessionParameter) {
		this.sessionParameter = sessionParameter;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}

	/**
	 * As with getConnchnls, the table itself is returned and can be changed in place.
	 */
	public Hashtable getResourceEnvRefJNDIs() {
		return resourceEnvRefJNDIs;
	}

	public void setResourceEnvRefJNDIs(Hashtable resourceEnvRefJNDIs) {
		this.resourceEnvRefJNDIs = resourceEnvRefJNDIs;
	}

	/**
	 * Returns the stored table, so callers can fill it in place just like the
	 * environment-reference table.
	 */
	public Hashtable getResourceRefJNDIs() {
		return resourceRefJNDIs;
	}

	public void setResourceRefJNDIs(Hashtable resourceRefJNDIs) {
		this.resourceRefJNDIs = resourceRefJNDIs;
	}

	public Hashtable getEjbLocalRefJNDIs() {
		return ejbLocalRefJNDIs;
	}

	/**
	 * Replaces the table by reference. Entries in the previous table are not carried over.
	 */
	public void setEjbLocalRefJNDIs(Hashtable ejbLocalRefJNDIs) {
		this.ejbLocalRefJNDIs = ejbLocalRefJNDIs;
	}
    
}
