/*
 * A replication protocol message that expects no reply: createReplyInstance returns null,
 * getDumpId gives the factory's keep-alive id, and accept passes the message to a
 * ReplicationProtocolVisitor.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestVisitor;

/**
 * Keeps a replication connection in use; wants no reply.
 */
public class KeepAliveRequest
	extends Request {
	
	public KeepAliveRequest() {
		super(0, false) ;
	}
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_KEEP_ALIVE_REQ ;
	}	
	
	protected Reply createReplyInstance() {
		return null ;
	}
	
	/**
	 * The visitor must be a ReplicationProtocolVisitor; any other RequestVisitor fails the cast
	 * with a ClassCastException.
	 */
	public void accept(RequestVisitor visitor) {
		((ReplicationProtocolVisitor)visitor).visitKeepAliveRequest(this) ;
	}
}
