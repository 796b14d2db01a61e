/*
 * Reply paired with ConnectionCloseRequest. It adds nothing to the base reply but its own dump id,
 * which the factory uses to rebuild it.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;

public class ConnectionCloseReply 
	extends Reply {
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_CONNECTION_CLOSE_REP ;
	}

	@Override
	public String toString() {
		return "[ConnectionCloseReply " + super.toString() + "]" ;
	}
}
