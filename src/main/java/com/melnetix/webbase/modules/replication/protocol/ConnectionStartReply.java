/*
 * Reply paired with ConnectionStartRequest. It carries only the base reply content and is told
 * apart on the wire by its dump id.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;

public class ConnectionStartReply 
	extends Reply {
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_CONNECTION_START_REP ;
	}

	@Override
	public String toString() {
		return "[ConnectionStartReply " + super.toString() + "]" ;
	}
}
