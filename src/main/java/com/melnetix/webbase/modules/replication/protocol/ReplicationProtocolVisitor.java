/*
 * Visitor with one method per replication request type. Each request's accept casts the generic
 * visitor to this interface and calls its matching method.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.RequestVisitor;

public interface ReplicationProtocolVisitor
	extends RequestVisitor {
	public void visitConnectionStartRequest(ConnectionStartRequest request) ;
	public void visitConnectionCloseRequest(ConnectionCloseRequest request) ;
	public void visitKeepAliveRequest(KeepAliveRequest request) ;
	public void visitReplicateDataRequest(ReplicateDataRequest request) ;
}
