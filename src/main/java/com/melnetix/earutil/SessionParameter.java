/*
 * Serializable holder of servlet session settings: store type, persistent store pool and table,
 * cache size, timing intervals, session timeout and database kind, each readable and writable
 * without any checks.
 */
package com.melnetix.earutil;

import java.io.Serializable;

public class SessionParameter implements Serializable {

    /**
     * Names of the store types; setSessionStoreType accepts any string, not only these.
     */
    public static final String JDBC_SESSION = "jdbc";
    public static final String MEMORY_SESSION = "memory";
    public static final String REPLICAT_SESSION = "replicate";
    public static final String DBMS = "oracle";

    private String sessionStoreType = null;
    private String persistentStorePool = null;
    private String persistentStoreTable = null;
    private int accessTimeUpdateInterval;
    private int cacheSize;
    private int invalidationCheckInterval;
    private int sessionTimeout;
    /**
     * Public and mutable, so callers can change it directly; it starts as the DBMS constant.
     */
    public String dbms = DBMS;

    /**
     * Defaults: memory store, table tw_servlet_sessions, access-time update interval 10, cache
     * size -1, invalidation check interval 60 and session timeout 30; the persistent store pool
     * stays null until set.
     */
    public SessionParameter() {
        persistentStoreTable = "tw_servlet_sessions";
        accessTimeUpdateInterval = 10;
        cacheSize = -1;
        invalidationCheckInterval = 60;
        sessionTimeout = 30;
        sessionStoreType = MEMORY_SESSION;
    }

    public String getSessionStoreType() {
        return sessionStoreType;
    }

    public void setSessionStoreType(String type) {
        sessionStoreType = type;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int s) {
        cacheSize = s;
    }

    public String getPersistentStorePool() {
        return persistentStorePool;
    }

    public void setPersistentStorePool(String pool) {
        persistentStorePool = pool;
    }

    public String getPersistentStoreTable() {
        return persistentStoreTable;
    }

    public void setPersistentStoreTable(String table) {
        persistentStoreTable = table;
    }

    public int getInvalidationCheckInterval() {
        return invalidationCheckInterval;
    }

    public void setInvalidationCheckInterval(int interval) {
        invalidationCheckInterval = interval;
    }

    public int getAccessTimeUpdateInterval() {
        return accessTimeUpdateInterval;
    }

    public void setAccessTimeUpdateInterval(int accessTimeUpdateInterval) {
        this.accessTimeUpdateInterval = accessTimeUpdateInterval;
    }

    public int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Stored as given; zero or negative values are not rejected here.
     */
    public void setSessionTimeout(int time) {
        sessionTimeout = time;
    }
}
