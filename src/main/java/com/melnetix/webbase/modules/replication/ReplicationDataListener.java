/*
 * Callback that receives a replicated object along with the target name it was sent under.
 */
package com.melnetix.webbase.modules.replication;

public interface ReplicationDataListener {
	public void onReplicate(String target,
				 			Object data) ;
}
