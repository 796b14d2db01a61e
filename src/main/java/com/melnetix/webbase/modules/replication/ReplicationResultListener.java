/*
 * Marker interface that declares no methods, so implementing it adds no behavior.
 */
package com.melnetix.webbase.modules.replication;

public interface ReplicationResultListener {
}
