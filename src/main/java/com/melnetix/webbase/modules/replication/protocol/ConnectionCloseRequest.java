/*
 * Request sent by ReplicationConnection.close just before the socket is shut. It adds no content
 * to the base request, and its reply is a ConnectionCloseReply.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestVisitor;

public class ConnectionCloseRequest 
	extends Request {
	
	public ConnectionCloseRequest() {
		super(0, true) ;
	}
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_CONNECTION_CLOSE_REQ ;
	}	
	
	protected Reply createReplyInstance() {
		return new ConnectionCloseReply() ;
	}
	
	/**
	 * The cast means only a ReplicationProtocolVisitor may be passed; any other visitor throws
	 * ClassCastException.
	 */
	public void accept(RequestVisitor visitor) {
		((ReplicationProtocolVisitor)visitor).visitConnectionCloseRequest(this) ;
	}
	
	@Override
	public String toString() {
		return "[ConnectionCloseRequest " + super.toString() + "]" ;
	}
	
}
