/*
 * Visitor whose every method does nothing, including the generic request case. A subclass
 * overrides only the request types it handles, and the rest are silently ignored.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.GenericRequest;

public class ReplicationProtocolVisitorAdapter
	implements ReplicationProtocolVisitor {
	
	public void visitGenericRequest(GenericRequest request) {
		 
	}

	public void visitConnectionStartRequest(ConnectionStartRequest request) {
		 
	}
	
	public void visitConnectionCloseRequest(ConnectionCloseRequest request) {
		 
	}
	
	public void visitKeepAliveRequest(KeepAliveRequest request) {
		
	}
	
	public void visitReplicateDataRequest(ReplicateDataRequest request) {
		 
	}	
}
