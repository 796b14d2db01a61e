/*
 * Represents one cluster member by host and port, and resolves the host to an InetAddress as soon
 * as it is built, with a status that records whether that lookup worked. Equality and hashing use
 * the resolved address when there is one, so two nodes that name the same machine and port
 * differently compare equal. The local flag and the access and start times are plain holders set
 * by callers.
 */
package com.melnetix.webbase.modules.cluster;

import java.io.Serializable;
import java.net.InetAddress;

public class DefaultClusterNode
    implements ClusterNode, Serializable
{
    private String      m_host;

    private int         m_port;

    private InetAddress m_address;

    private boolean     m_local;

    private int         m_status = STATUS_NORMAL;

    private long        m_time, m_start_time;

    DefaultClusterNode()
    {
        // InetAddress.getByName treats a null host as the loopback address, so a node built this
        // way resolves to that.
        this(null, 0);
    }

    DefaultClusterNode(String host, int port)
    {
        this.m_host = host;
        this.m_port = port;
        resolveAddress();
    }

    /**
     * Looks up only while m_address is null, and a resolved address is kept even after setHost.
     * Success sets normal status; any exception sets failed status and returns false, and the
     * address stays null so a later call tries again.
     */
    public boolean resolveAddress()
    {
        if (m_address != null)
        {
            return true;
        }

        try
        {
            m_address = InetAddress.getByName(m_host);
            setStatus(STATUS_NORMAL);
            return true;
        } catch (Exception ex)
        {
            setStatus(STATUS_FAILED);
            return false;
        }
    }

    public InetAddress address()
    {
        return m_address;
    }

    public String host()
    {
        return m_host;
    }

    public int port()
    {
        return m_port;
    }

    public void setHost(String host)
    {
        this.m_host = host;
    }
    
    public void setPort(int port)
    {
        this.m_port = port;
    }

    public boolean isLocalNode()
    {
        return m_local;
    }

    public void setLocalNode(boolean b)
    {
        this.m_local = b;
    }
    
    public void setStatus(int status)
    {
        m_status = status;
    }
    
    public int getStatus()
    {
        return m_status;
    }
    
    public long getLastAccessTime()
    {
        return m_time;
    }
    
    public void setLastAccessTime(long time)
    {
        m_time = time;
    }
    
    public long getStartTime()
    {
        return m_start_time;
    }
    
    public void setStartTime(long time)
    {
        m_start_time = time;
    }

    public boolean equals(Object obj)
    {
        if (!(obj instanceof DefaultClusterNode))
        {
            return false;
        }
        DefaultClusterNode node = (DefaultClusterNode) obj;
        // Ports must match first; then the address decides if this node has one, otherwise the
        // host names are compared.
        if (m_port != node.m_port)
            return false;
        if (m_address != null)
        {
            return m_address.equals(node.m_address);
        } else
        {
            return m_host.equals(node.m_host);
        }

    }

    public int hashCode()
    {
        if (m_address != null)
        {
            // The port is scaled by 256, so port 8080 adds 2068480 to the address hash.
            return m_address.hashCode() + m_port * 256;
        }
        return (m_host != null ? m_host.hashCode() : 0) + m_port * 256;
    }

    public String toString()
    {
        return new StringBuffer().append("[ClusterNode host=").append(m_host)
                .append(", port=").append(m_port).append(" ,local=").append(
                        m_local).append("]").toString();
    }

}
