/*
 * Carries a node's host, port and message inside a heartbeat; the host is padded when stored and
 * trimmed when read.
 */
package com.melnetix.webbase.modules.cluster;

import java.io.Serializable;

public class HeartbeatData
    implements Serializable
{

    private String m_host;

    private int    m_port;

    private String m_msg;

    public HeartbeatData()
    {
    }

    public HeartbeatData(String host, int port, String msg)
    {
        m_host = host;

        // Pads the host with spaces to at least 15 characters, so "node1" gains 10; longer names
        // are kept as they are.
        for (int i = m_host.length(); i < 15; i++)
        {
            m_host += " ";
        }
        m_port = port;
        m_msg = msg;
    }

    public String getHost()
    {
        return m_host.trim();
    }
    
    public int getPort()
    {
        return m_port;
    }

    public String getMsg()
    {
        return m_msg;
    }

    public String toString()
    {
        return new StringBuffer().append("[NodeHeartbeatData host=").append(
                getHost()).append(", port=").append(m_port).append(", msg=")
                .append(m_msg).toString();
    }
}
