/*
 * Holds the extended deployment settings of one web module as a serializable bean, with no
 * behaviour beyond storing and returning values. Flags, the timeout and the host names are kept as
 * raw strings, and nothing here checks or converts them. Getters hand back the very objects that
 * are stored, and setters replace them outright. The three JNDI tables start empty, and every
 * other field stays null until its setter is called.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.SessionParameter;
import com.melnetix.webbase.modules.generators.CacheParameter;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Java serialization writes every field, including the Vector, the Hashtables and the parameter
 * objects, so whatever they hold must be serializable too.
 */
public class WebPropertyExtend implements Serializable {
    private String  description; //描述
    /**
     * The timeout is not parsed here, so a non-numeric or negative value is stored as given;
     * callers must convert it.
     */
    private String defaultSessionTimeOut; //session超时时间
    /**
     * Stored as text such as "true", so callers decide how to compare it, for example with or
     * without ignoring case.
     */
    private String isWorkDirPersistent;	//默认工作目录是否可编写文件，如果为true，如重启服务器，默认目录下的相关文件不会清除
    private String isDefaultDirectoryDisplayed;	//如果没有指定welcome-file 在访问directory的时候是否由服务器自动生成相关目录与文件的链接，true 默认，false 不自动生成
    private String vhost;
    private String vhostaliases;
    private String recordVisitLog;	//是否记录访问日志，包括是否采用数据库方式保存
    /**
     * Stays null until setConnchnls is called, so callers of getConnchnls must handle null.
     */
    private Vector connchnls;
    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public String getDefaultSessionTimeOut() {
        return defaultSessionTimeOut;
    }
    public void setDefaultSessionTimeOut(String defaultSessionTimeOut) {
        this.defaultSessionTimeOut = defaultSessionTimeOut;
    }
    public String getIsWorkDirPersistent() {
        return isWorkDirPersistent;
    }
    public void setIsWorkDirPersistent(String isWorkDirPersistent) {
        this.isWorkDirPersistent = isWorkDirPersistent;
    }
    public String getIsDefaultDirectoryDisplayed() {
        return isDefaultDirectoryDisplayed;
    }
    public void setIsDefaultDirectoryDisplayed(String isDefaultDirectoryDisplayed) {
        this.isDefaultDirectoryDisplayed = isDefaultDirectoryDisplayed;
    }

    /**
     * Returns the stored Vector itself, so a caller that adds or removes elements changes this
     * object's state.
     */
    public Vector getConnchnls() {
        return connchnls;
    }

    public void setConnchnls(Vector connchnls) {
        this.connchnls = connchnls;
    }

    public String getVhost() {
        return vhost;
    }

    public void setVhost(String vhost) {
        this.vhost = vhost;
    }

    public void setVhostaliases(String vhostaliases) {
        this.vhostaliases = vhostaliases;
    }

    public String getVhostaliases() {
        return vhostaliases;
    }

    public String getRecordVisitLog() {
        return recordVisitLog;
    }

    public void setRecordVisitLog(String recordVisitLog) {
        this.recordVisitLog = recordVisitLog;
    }
    /**
     * Like connchnls, stays null until its setter runs.
     */
    private CacheParameter cacheParameter; //缓存参数
    private SessionParameter sessionParameter; //会话参数
    private String securityDomain;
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
     * 得到资源环境引用的JNDI名称
     */

    public Hashtable getResourceEnvRefJNDIs() {
        // The live table is returned, not a copy, so entries a caller puts into it become part of
        // this object.
        return resourceEnvRefJNDIs;
    }
    public void setResourceEnvRefJNDIs( Hashtable resourceEnvRefJNDIs) {
        this.resourceEnvRefJNDIs = resourceEnvRefJNDIs;
    }
    /**
     * Starts as an empty table, so the getter returns non-null unless a setter passes null; the
     * setter replaces the whole table rather than merging entries.
     */
    private Hashtable resourceEnvRefJNDIs = new Hashtable();

        /**
         * Same rules as the resource-env table: empty at start, shared by reference, replaced by
         * its setter.
         */
        private Hashtable resourceRefJNDIs = new Hashtable();
        public Hashtable getResourceRefJNDIs() {
		    return resourceRefJNDIs;
		}
	     public void setResourceRefJNDIs( Hashtable resourceRefJNDIs) {
	        this.resourceRefJNDIs = resourceRefJNDIs;
	    }

         /**
          * Follows the same empty-at-start and shared-reference rules as the other two tables.
          */
         private Hashtable ejbLocalRefJNDIs = new Hashtable();
         public Hashtable getEjbLocalRefJNDIs() {
		    return ejbLocalRefJNDIs;
		 }
         public void setEjbLocalRefJNDIs( Hashtable ejbLocalRefJNDIs) {
		        this.ejbLocalRefJNDIs = ejbLocalRefJNDIs;
		 }
}
