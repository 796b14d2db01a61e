/*
 * Contract for sending objects to a target name on a peer host and port, keeping peer links alive,
 * and registering listeners by target name for incoming data.
 */
package com.melnetix.webbase.modules.replication;

import java.io.IOException;
import java.net.InetAddress;

public interface ReplicationManager {
	public void addReplicationListener(String target, ReplicationDataListener listener) ;
	
	public ReplicationDataListener removeReplicationListener(String target) ;
	
	public void replicate(InetAddress targetAddress, 
						  int targetPort, 
						  String target, 
						  Object data) throws IOException ;
						  
						  
	public void keepAlive(InetAddress targetAddress, 
						  int targetPort)
	throws IOException ;
}
