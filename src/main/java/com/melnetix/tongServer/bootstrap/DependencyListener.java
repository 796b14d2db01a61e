/*
 * Implementers report the service they watch and get each new BootstrapLoadState of the service
 * manager.
 */
package com.melnetix.tongServer.bootstrap;

import com.melnetix.tongServer.service.ServiceHandle;

import java.util.EventListener;

public interface DependencyListener extends EventListener {
	
	public ServiceHandle getServiceHandleBeingMonitored();
	
	public void serviceManagerLoadStateChanged(BootstrapLoadState status);
	
}
