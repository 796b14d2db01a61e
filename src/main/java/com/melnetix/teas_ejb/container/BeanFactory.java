/*
 * Declares what each bean factory exposes to the container: the bean's name, descriptor and pool
 * size, its remote and local homes, transactions, owner, naming environment, and lifecycle hooks.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

public interface BeanFactory {
    public String getEJBName();
    public BeanDesc getDeploymentDescriptor();
    public int getPoolSize();

    public void stop();
    public void sync();

    public void reduceCache();

    public JHome getHome();
    public JLocalHome getLocalHome();

    public TransactionManager getTransactionManager();

    public JContainer getContainer();

    public Hashtable getEnv();

    public InitialContext getInitialContext();
}
