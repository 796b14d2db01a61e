package com.melnetix.servlet.servletManager;

import com.pelbevia.logging.LogChannel;

import java.util.Date;
import java.util.Vector;

/**
 * Status information of a servlet. The values are held in public fields
 * and may not be consistent with each other while they are being updated.
 */
public class ServletStatus {
    /**
     * Protected, so instances come only from this package or from subclasses.
     */
    protected ServletStatus() {}

    /**
     * True only for the exact text "true"; null, "TRUE" or any other value gives false, because
     * equals is case-sensitive.
     */
    public boolean IsWorkDirPersistent () {
        return (isWorkDirPersistent != null && isWorkDirPersistent.equals("true"));
    }

    /**
     * Same rule as IsWorkDirPersistent: only the exact, case-sensitive string "true" counts, and
     * null counts as false.
     */
    public boolean IsDefaultDirectoryDisplayed() {
        return (isDefaultDirectoryDisplayed != null && isDefaultDirectoryDisplayed.equals("true"));
    }
    /**
     * The Servlet Class Description
     */
    public String description;
    /**
     * The Value Running of Servlet
     */
    public boolean running;

    /**
     * The Value runOnInit of Servlet
     */
    public boolean runOnInit;

    /**
     * The Servlet Log Channel 
     */
    public LogChannel logChannel;

    /**
     * The Servlet Reference count
     */
    public int refCount;

    /**
     * The time this Servlet is created
     */
    public Date createTime;

    /**
     * The current requests per minute
     */
    public double currentReqPerMinute;

    /**
     * The max requests per minute
     */
    public double maxReqPerMinute;

    /**
     * The time the max requests per minute was reached
     */
    public Date maxReqPerMinuteTime;

    /**
     * The VHOST paths of Servlet
     */
    public Vector paths;

    /**
     * DefaultSessionTimeOut
     */
    public String defaultSessionTimeOut;

    /**
     * IsWorkDirPersistent
     */
    public String isWorkDirPersistent;
    
    /**
     * IsDefaultDirectoryDisplayed
     */
    public String isDefaultDirectoryDisplayed;
    /**
     * vhost
     */
    public String vhost;
    /**
     * vhostAliases
     */
    public String vhostAliases;

    /**
     * True when host stands in the alias list as a whole name, not as part of a longer name, so
     * "b.com" is found in "a.com,b.com" but not in "sub.b.com". An empty host gives false.
     */
    public static boolean containsHost(String aliases, String host) {
        for (int i = host.length() == 0 ? -1 : aliases.indexOf(host); i >= 0; i = aliases.indexOf(host, i + 1)) {
            int end = i + host.length();
            if ((i == 0 || !isHostNameChar(aliases.charAt(i - 1)))
                    && (end == aliases.length() || !isHostNameChar(aliases.charAt(end))))
                return true;
        }
        return false;
    }

    private static boolean isHostNameChar(char ch) {
        return Character.isLetterOrDigit(ch) || ch == '-' || ch == '.' || ch == '_';
    }
    /**
     * Web应用文档根
     */
    public String docRoot;

}
