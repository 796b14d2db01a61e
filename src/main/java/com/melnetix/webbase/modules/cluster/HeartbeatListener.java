/*
 * Callback run on the heartbeat receive thread once per decoded packet.
 */
package com.melnetix.webbase.modules.cluster;

public interface HeartbeatListener
{
    public void heartbeat(HeartbeatEvent event);
}
