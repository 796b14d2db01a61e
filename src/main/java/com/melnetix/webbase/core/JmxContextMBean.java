/*
 * Declares the management interface of JmxContext; under the JMX standard MBean naming rule, each
 * getX/setX pair becomes a read-write attribute X.
 */
package com.melnetix.webbase.core;

public interface JmxContextMBean
{
    public String getSecurityDomain();
    
    public void setSecurityDomain(String domain);
    
    /**
     * Read-only attribute, since it has no matching setter.
     */
    public Integer getSessionCount();
    
    public String getSessionStoreType();
    
    public void setSessionStoreType(String type);
    
    public String getPersistentStorePool();
    
    public void setPersistentStorePool(String pool);
    
    public String getPersistentStoreTable();
    
    public void setPersistentStoreTable(String table);
    
    public Integer getAccessTimeUpdateInterval();
    
    public void setAccessTimeUpdateInterval(Integer interval);
    
    public Integer getCacheSize();
    
    public void setCacheSize(Integer size);
    
    public Integer getSessionTimeout();
    
    public void setSessionTimeout(Integer timeout);
}
