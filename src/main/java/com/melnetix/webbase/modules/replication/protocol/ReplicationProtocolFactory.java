/*
 * Turns each replication message dump id into a fresh, empty instance for Dumpalizer to fill from
 * the stream. Each message class returns its own constant from getDumpId, so these values are the
 * wire identifiers and must stay unique and match between peers.
 */
package com.melnetix.webbase.modules.replication.protocol;

import com.melnetix.webbase.util.dump.Dumpable;
import com.melnetix.webbase.util.dump.DumpableFactory;

/**
	Factory class for all replication protocol specific messages
*/

 
public class ReplicationProtocolFactory 
	implements DumpableFactory {
	
	public static final int DID_CONNECTION_START_REQ = 1 ;
	public static final int DID_CONNECTION_START_REP = 2 ;
		
	public static final int DID_CONNECTION_CLOSE_REQ = 3 ;
	public static final int DID_CONNECTION_CLOSE_REP = 4 ;
	
	public static final int DID_KEEP_ALIVE_REQ = 5 ;
	
	public static final int DID_REPLICATE_DATA_REQ = 6 ;
	public static final int DID_REPLICATE_DATA_REP = 7 ;
	
	/**
	 * An unknown id falls through the switch and returns null, which
	 * ReplicationConnection.dispatch then rejects with an IOException.
	 */
	public Dumpable createDumpable(int dumpId) {
		Dumpable dumpable = null ;
		switch (dumpId) {
			case DID_CONNECTION_START_REQ:
				dumpable = new ConnectionStartRequest() ;
				break ;
			case DID_CONNECTION_START_REP:
				dumpable = new ConnectionStartReply() ;
				break ;
			case DID_CONNECTION_CLOSE_REQ:
				dumpable = new ConnectionCloseRequest() ;
				break ;
			case DID_CONNECTION_CLOSE_REP:
				dumpable = new ConnectionCloseReply() ;
				break ;
			case DID_KEEP_ALIVE_REQ:
				dumpable = new KeepAliveRequest() ;
				break ;
			case DID_REPLICATE_DATA_REQ:
				// Built with null target and data, so its mode starts at 0 until readContent
				// overwrites every field.
				dumpable = new ReplicateDataRequest(null, null, false) ;
				break ;
			case DID_REPLICATE_DATA_REP:
				dumpable = new ReplicateDataReply() ;
				break ;								
		}
		
		return dumpable ;
	}
}
