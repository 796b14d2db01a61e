/*
 * Adds to ServiceManager a bootstrap load state and dependency listeners, which can be read and
 * added.
 */
package com.melnetix.tongServer.bootstrap;

import com.melnetix.tongServer.service.ServiceManager;

public interface BootstrappedServiceManager extends ServiceManager {

    public BootstrapLoadState getBootstrapLoadState();

    public DependencyListener[] getDependencyListeners();

    public void addDependencyListener(DependencyListener depListener);

}
