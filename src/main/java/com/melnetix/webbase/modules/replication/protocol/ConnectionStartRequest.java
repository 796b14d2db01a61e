/*
 * Request with no content beyond the base request, answered by a ConnectionStartReply. The factory
 * rebuilds it from DID_CONNECTION_START_REQ.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestVisitor;

public class ConnectionStartRequest 
	extends Request {
	
	public ConnectionStartRequest() {
		super(0, true) ;
	}
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_CONNECTION_START_REQ ;
	}	
	
	protected Reply createReplyInstance() {
		return new ConnectionStartReply() ;
	}
	
	/**
	 * The cast means only a ReplicationProtocolVisitor may be passed; any other visitor throws
	 * ClassCastException.
	 */
	public void accept(RequestVisitor visitor) {
		((ReplicationProtocolVisitor)visitor).visitConnectionStartRequest(this) ;
	}
	
	@Override
	public String toString() {
		return "[ConnectionStartRequest " + super.toString() + "]" ;
	}
	
}
