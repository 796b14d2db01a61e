/*
 * Declares a deployed container's contract: it names its beans and source file, holds settable
 * collaborators (method and role guards, principal factory, naming, transaction and JMS managers,
 * thread pool size) through paired setters and getters, and offers a bulk sync, with a flag about
 * clearing pools, and its own removal.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.naming.ContainerNaming;
import com.melnetix.teas_jms.api.JmsManager;

import java.security.Guard;

import javax.transaction.TransactionManager;

public interface Container {
    public String[] listBeanNames();

    public String getName();
    public String getFileName();

    public void setMethodGuard(Guard g);
    public Guard getMethodGuard();
    public void setRoleGuard(Guard g);
    public Guard getRoleGuard();
    public ClassLoader getClassLoader();
    public void setPrincipalFactory(PrincipalFactory pf);
    public PrincipalFactory getPrincipalFactory();
    public void setContainerNaming(ContainerNaming cn);
    public ContainerNaming getContainerNaming();
    public void setThreadPoolSize(int i);
    public void syncAll(boolean clearPool);
    public void setTransactionManager(TransactionManager tm);
    public TransactionManager getTransactionManager();
    public void setJmsManager(JmsManager jmsManager);
    public JmsManager getJmsManager();
    
    /**
     * remove
     * <p>Remove container.</p>
     */
    public void remove();
}
