/*
 * Empty interface that declares no methods, so implementing it requires nothing.
 */
package com.melnetix.webbase.modules.session.distribute;

public interface DistributedSessionManager {
}
