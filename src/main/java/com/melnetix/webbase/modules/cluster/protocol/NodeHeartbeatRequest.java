/*
 * Heartbeat request that carries one arbitrary object as its payload, written after the base
 * request content and read back in the same order. It creates no reply object.
 */
package com.melnetix.webbase.modules.cluster.protocol;

import com.melnetix.webbase.util.dump.Dumpalizer;
import com.melnetix.webbase.util.requestreply.Reply;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestVisitor;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class NodeHeartbeatRequest
    extends Request
{
    Object m_data;

    /**
     * The no-argument form leaves the payload null until readContent fills it.
     */
    public NodeHeartbeatRequest()
    {
        this(null);
    }

    public NodeHeartbeatRequest(Object data)
    {
        super(0, false);
        this.m_data = data;
    }

    public Object getData()
    {
        return m_data;
    }

    public void writeContent(DataOutputStream out)
            throws IOException
    {
        super.writeContent(out);
        Dumpalizer.marshallObject(out, m_data);
    }

    public void readContent(DataInputStream in)
            throws IOException
    {
        // Base fields are read before the payload, in the order writeContent writes them; a
        // missing payload class is rethrown as an IOException.
        super.readContent(in);
        try
        {
            m_data = Dumpalizer.unmarshallObject(in);
        } catch (ClassNotFoundException ex)
        {
            throw new IOException(ex.toString());
        }
    }

    public int getDumpId()
    {
        // Must match the id that ClusterProtocolFactory maps back to this class.
        return ClusterProtocolFactory.DID_NODE_HEARTBEAT_REQ;
    }

    protected Reply createReplyInstance()
    {
        return null;
    }

    public void accept(RequestVisitor visitor)
    {
    }

    public String toString()
    {
        return new StringBuffer().append("[NodeHeartbeatRequest ").append(
                super.toString()).append("]").toString();
    }
}
