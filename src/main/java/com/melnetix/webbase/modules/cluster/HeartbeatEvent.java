/*
 * Event handed to heartbeat listeners; its source is the connection, and its data is replaced for
 * each received packet.
 */
package com.melnetix.webbase.modules.cluster;

import java.util.EventObject;

public class HeartbeatEvent
    extends EventObject
{
    HeartbeatData m_data;

    public HeartbeatEvent(Object obj)
    {
        super(obj);
    }

    public void setData(HeartbeatData data)
    {
        this.m_data = data;
    }

    public HeartbeatData getData()
    {
        return m_data;
    }

}
