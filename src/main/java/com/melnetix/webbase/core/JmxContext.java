/*
 * Exposes one Context's application settings to JMX as a standard MBean, with the attributes
 * defined by JmxContextMBean. Each getter or setter reads or writes through the wrapped Context on
 * every call and keeps no copy of its own. Session settings go through the session parameter
 * object of the Context's app info. The live session count comes from the session manager stored
 * as a note on the Context's container.
 */
package com.melnetix.webbase.core;

import com.melnetix.webbase.modules.session.distribute.SimpleDistributedSessionStore;

public class JmxContext implements JmxContextMBean
{
    /**
     * The one Context that every attribute delegates to; the constructor sets it and nothing in
     * this class reassigns it.
     */
    protected Context cont = null;
    
    public JmxContext(final Context context)
    {
        super();
        this.cont = context;
    }
    
    @Override
    public String getSecurityDomain()
    {
        return cont.getAppInfo().getSecurityDomain();
    }
    
    @Override
    public Integer getSessionCount()
    {
        // The manager is looked up on each read rather than cached, so the count follows whatever
        // is stored under the note key at that moment; the cast throws ClassCastException if that
        // note holds another type.
        SimpleDistributedSessionStore.SimpleSessionManager manager = (SimpleDistributedSessionStore.SimpleSessionManager) cont.getContainer().getNote(SimpleDistributedSessionStore.getManagerNote());
        return new Integer(manager.getSessionCount());
    }
    
    /**
     * Pairing this setter with getSecurityDomain makes SecurityDomain a writable JMX attribute
     * rather than a read-only one.
     */
    @Override
    public void setSecurityDomain(String domain)
    {
        cont.getAppInfo().setSecurityDomain(domain);
    }
    
    @Override
    public Integer getAccessTimeUpdateInterval()
    {
        return new Integer(cont.getAppInfo().getSessionParameter().getAccessTimeUpdateInterval());
    }
    
    @Override
    public Integer getCacheSize()
    {
        return new Integer(cont.getAppInfo().getSessionParameter().getCacheSize());
    }
    
    @Override
    public String getPersistentStorePool()
    {
        return cont.getAppInfo().getSessionParameter().getPersistentStorePool();
    }
    
    @Override
    public String getPersistentStoreTable()
    {
        return cont.getAppInfo().getSessionParameter().getPersistentStoreTable();
    }
    
    @Override
    public String getSessionStoreType()
    {
        return cont.getAppInfo().getSessionParameter().getSessionStoreType();
    }
    
    @Override
    public Integer getSessionTimeout()
    {
        return new Integer(cont.getAppInfo().getSessionParameter().getSessionTimeout());
    }
    
    @Override
    public void setAccessTimeUpdateInterval(Integer value)
    {
        // The app info and its session parameter object are fetched again on each call, so the
        // value is written into whichever object the Context returns now.
        cont.getAppInfo().getSessionParameter().setAccessTimeUpdateInterval(value);
    }
    
    @Override
    public void setCacheSize(Integer value)
    {
        cont.getAppInfo().getSessionParameter().setCacheSize(value);
    }
    
    @Override
    public void setPersistentStorePool(String value)
    {
        cont.getAppInfo().getSessionParameter().setPersistentStorePool(value);
    }
    
    @Override
    public void setPersistentStoreTable(String value)
    {
        cont.getAppInfo().getSessionParameter().setPersistentStoreTable(value);
    }
    
    @Override
    public void setSessionStoreType(String value)
    {
        cont.getAppInfo().getSessionParameter().setSessionStoreType(value);
    }
    
    @Override
    public void setSessionTimeout(Integer value)
    {
        cont.getAppInfo().getSessionParameter().setSessionTimeout(value);
    }
}
