/*
 * Sends and receives heartbeat datagrams over one multicast socket. start joins the group and
 * launches a thread running the receive loop, which decodes each packet into a
 * NodeHeartbeatRequest and passes its HeartbeatData to the listener. broadcast wraps outgoing data
 * in a request and passes it to a request registry whose handler is this object; performRequest
 * serialises it through a shared 4096-byte buffer and sends it to the target stored for that call.
 * stop clears the running flag and closes the socket, and the loop then ends.
 */
package com.melnetix.webbase.modules.cluster;

import com.melnetix.webbase.modules.cluster.protocol.ClusterProtocolFactory;
import com.melnetix.webbase.modules.cluster.protocol.NodeHeartbeatRequest;
import com.melnetix.webbase.util.dump.Dumpable;
import com.melnetix.webbase.util.dump.Dumpalizer;
import com.melnetix.webbase.util.io.BufferByteArrayOutputStream;
import com.melnetix.webbase.util.io.RepositionableByteArrayInputStream;
import com.melnetix.webbase.util.log.Log;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestHandler;
import com.melnetix.webbase.util.requestreply.RequestRegistry;
import com.melnetix.webbase.util.requestreply.TimeoutException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class HeartbeatConnection
    implements Runnable, RequestHandler
{

    private MulticastSocket    m_msocket;

    private InetAddress        m_gaddr;

    private int                m_gport;

    private HeartbeatListener  m_listener;

    private boolean            m_running = false;

    private Thread             m_listenThread;

    RequestRegistry            m_requestRegistry;

    BufferByteArrayOutputStream m_baos;

    DataOutputStream           m_dos;

    /**
     * Target of the datagram being sent; broadcast sets it only around the registry call, and
     * writeObject reads it.
     */
    private InetAddress        m_baddr;

    private int                m_bport;

    private Log                log       = Log
                                                 .getLog("Cluster", "Heartbeat");

    HeartbeatConnection(InetAddress groupAddr, int groupPort)
    {
        m_requestRegistry = new RequestRegistry(1);
        m_requestRegistry.setRequestHandler(this);
        m_baos = new BufferByteArrayOutputStream(4096);
        m_dos = new DataOutputStream(m_baos);
        m_gaddr = groupAddr;
        m_gport = groupPort;
    }

    public boolean isRunning()
    {
        return m_running;
    }

    public void setListener(HeartbeatListener listener)
    {
        this.m_listener = listener;
    }

    public void start() throws IOException
    {
        if (m_running)
            return;
        // The socket is bound and joined before m_running is set and the thread starts, because
        // the loop receives on it at once.
        m_msocket = new MulticastSocket(m_gport);
        m_msocket.joinGroup(m_gaddr);
        m_running = true;

        m_listenThread = new Thread(this);
        m_listenThread.start();
    }

    public void stop() throws IOException
    {
        if (!m_running)
            return;

        m_running = false;
        // Closing the socket makes the blocked receive throw, and because m_running is already
        // false the loop exits without logging.
        m_msocket.close();
    }

    public void broadcast(InetAddress baddr, int bport, String host, int port,
            String msg)
    {
        if (!m_running)
            throw new IllegalStateException("Heartbeat conn is not running!");

        // Kept in fields because sending is reached through the registry rather than by a direct
        // call; they are reset to null and -1 afterwards.
        m_baddr = baddr;
        m_bport = bport;
        try
        {
            m_requestRegistry.request(new NodeHeartbeatRequest(
                    new HeartbeatData(host, port, msg)));
        } catch (TimeoutException ex)
        {
            log.log("Heartbeat timeout!", ex);
        }
        m_baddr = null;
        m_bport = -1;
    }

    public void run()
    {
        try
        {
            ClusterProtocolFactory factory = new ClusterProtocolFactory();
            byte buffer[] = new byte[4096];
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            RepositionableByteArrayInputStream stream = new RepositionableByteArrayInputStream(
                    buffer);

            DataInputStream dstream = new DataInputStream(stream);
            // One event object is reused for each packet, so a listener must copy any data it
            // wants to keep.
            HeartbeatEvent event = new HeartbeatEvent(this);
            for (; m_running;)
            {
                try
                {
                    // receive shrinks the packet length to the datagram just read, so it is reset
                    // to the full buffer before each call.
                    packet.setLength(buffer.length);
                    m_msocket.receive(packet);
                    // Points the input stream at exactly the received bytes, so decoding does not
                    // read leftovers from a longer earlier packet.
                    stream.setBuffer(buffer, packet.getOffset(), packet.getLength());
                    NodeHeartbeatRequest request = (NodeHeartbeatRequest) Dumpalizer
                            .construct(dstream, factory);
                    log.log("HeartbeatData:"
                            + ((HeartbeatData) (request.getData())).toString(), Log.DEBUG);
                    event.setData((HeartbeatData) request.getData());
                    m_listener.heartbeat(event);
                } catch (Exception ex)
                {
                    // a bad packet is dropped; a closed socket ends the loop through m_running
                    if (m_running)
                        log.log("Heartbeat packet dropped!", ex);
                }
            }

        } catch (Exception ex)
        {
            m_running = false;
            log.log("Heartbeat error!", ex);
        }
    }

    public void performRequest(Request request)
    {
        try
        {
            writeObject(request);
        } catch (Exception ex)
        {
            log.log("Heartbeat error!Failed to write request!", ex);
        }
    }

    private void writeObject(Dumpable obj) throws IOException
    {
        // Reset reuses one buffer for each send; flush pushes any buffered bytes into it before
        // its size is read.
        m_baos.reset();
        Dumpalizer.dump(m_dos, obj);
        m_dos.flush();
        DatagramPacket packet = new DatagramPacket(m_baos.getBuffer(), 0,
                m_baos.size(), m_baddr, m_bport);
        // A time-to-live of 1 keeps heartbeats on the local network segment.
        byte ttl = 1;
        m_msocket.send(packet, ttl);
    }

}
