/*
 * Reply to a data replication request. It carries only base reply fields, such as the ok status
 * and exception that ReplicationConnection checks.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.requestreply.Reply;

public class ReplicateDataReply 
	extends Reply {
	
	public int getDumpId() {
		return ReplicationProtocolFactory.DID_REPLICATE_DATA_REP ;
	}

	@Override
	public String toString() {
		return "[ReplicateDataReply " + super.toString() + "]" ;
	}
}
