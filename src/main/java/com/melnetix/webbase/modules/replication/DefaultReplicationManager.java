/*
 * Serves as one cluster node's replication endpoint. It accepts incoming TCP connections on the
 * inherited endpoint and sends replicated objects or keep-alives to other nodes over pooled
 * outgoing connections. Every connection, incoming or outgoing, is wrapped in a
 * ReplicationConnection, kept in m_activeConnections and reference counted. Outgoing connections
 * are marked positive and incoming ones passive. Incoming replicate-data requests are routed by
 * target name to the listeners in m_listeners. A TimeScheduler trigger, registered in engineStart,
 * periodically closes idle positive connections.
 */
package com.melnetix.webbase.modules.replication;

import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.replication.protocol.ConnectionCloseReply;
import com.melnetix.webbase.modules.replication.protocol.ConnectionCloseRequest;
import com.melnetix.webbase.modules.replication.protocol.ConnectionStartReply;
import com.melnetix.webbase.modules.replication.protocol.ConnectionStartRequest;
import com.melnetix.webbase.modules.replication.protocol.KeepAliveRequest;
import com.melnetix.webbase.modules.replication.protocol.ReplicateDataReply;
import com.melnetix.webbase.modules.replication.protocol.ReplicateDataRequest;
import com.melnetix.webbase.modules.replication.protocol.ReplicationProtocolFactory;
import com.melnetix.webbase.modules.replication.protocol.ReplicationProtocolVisitorAdapter;
import com.melnetix.webbase.modules.scheduler.PeriodicTimeTrigger;
import com.melnetix.webbase.modules.scheduler.Target;
import com.melnetix.webbase.modules.scheduler.TimeScheduler;
import com.melnetix.webbase.modules.server.PoolTcpConnector;
import com.melnetix.webbase.util.InterceptorUtils;
import com.melnetix.webbase.util.dump.DumpableFactory;
import com.melnetix.webbase.util.net.TcpConnection;
import com.melnetix.webbase.util.net.TcpConnectionHandler;
import com.melnetix.webbase.util.requestreply.Request;
import com.melnetix.webbase.util.requestreply.RequestService;

import java.io.EOFException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import com.melnetix.webbase.util.log.Log;

public class DefaultReplicationManager extends PoolTcpConnector implements ReplicationManager, TcpConnectionHandler, Target {
    private int timeout = 30;
    /**
     * Seconds between expiry sweeps; engineStart multiplies it by 1000 for the trigger, and zero
     * or less registers no trigger.
     */
    private int m_keepAlive = 30;
    /**
     * Idle limit in seconds, compared against millisecond age after multiplying by 1000, so the
     * default 600 means 600000 ms.
     */
    private int m_expire = 600;
    private boolean m_compress = false;
    private DumpableFactory m_dumpableFactory = new ReplicationProtocolFactory();
    private TimeScheduler m_scheduler;
    /**
     * Maps a target name to its single listener; adding a second listener for the same target
     * replaces the first.
     */
    private Hashtable m_listeners = new Hashtable();
    /**
     * Holds both positive and passive connections; the methods below lock this object as well as
     * the list itself.
     */
    protected ArrayList m_activeConnections = new ArrayList();

    /**
     * Lazily cached by the lookup in engineStart so Class.forName runs at most once per successful
     * load.
     */
    static Class timeSchedulerClass;

    public DefaultReplicationManager() {
        super.setSoLinger(100);
        setPort(8801);
    }

    public void setTimeout(int i) {
        timeout = i;
    }

    public void setProperty(String name, String value) {
        setAttribute(name, value);
    }

    public void setCompress(boolean compress) {
        m_compress = compress;
    }

    public boolean getCompress() {
        return m_compress;
    }

    public void setKeepAlive(int keepAlive) {
        m_keepAlive = keepAlive;
    }

    public int getKeepAlive() {
        return m_keepAlive;
    }

    public void setExpire(int expire) {
        m_expire = expire;
    }

    public int getExpire() {
        return m_expire;
    }

    /**
     * Runs the expiry sweep on every call, whatever target name the scheduler passes in.
     */
    public void targetTriggered(String target) {
        log("target triggered \"" + target + "\"", Log.DEBUG);
        releaseExpiredReplicationConnection();
    }

    public void engineStart(ContextManager engine) throws WebbaseException {
        // A node outside the cluster unregisters itself before super.engineStart, so it neither
        // listens nor schedules sweeps.
        if (!engine.isAddToCluster()){
            engine.removeInterceptor(this);
            return;
        }

        super.engineStart(engine);
        
        m_scheduler = (TimeScheduler) InterceptorUtils.getInterceptor(engine, (timeSchedulerClass == null ? (timeSchedulerClass = classForName("com.melnetix.webbase.modules.scheduler.TimeScheduler")) : timeSchedulerClass));
        // Without a scheduler no sweep could run, so startup fails here rather than leaking idle
        // connections.
        if (m_scheduler == null) {
            throw new WebbaseException(" Cannot found TimeScheduler!");
        }
        
        // Setup target
        if (getKeepAlive() > 0) {
            // With the default of 30, the first delay and the period are both 30000.
            m_scheduler.addTrigger("ReplicationManager",
                new PeriodicTimeTrigger(getKeepAlive() * 1000, getKeepAlive() * 1000),
                this);
        }
    }

    public void addReplicationListener(String target, ReplicationDataListener listener) {
        // A null target or listener is ignored without error.
        if (target != null && listener != null) {
            m_listeners.put(target, listener);
        }
    }

    public ReplicationDataListener removeReplicationListener(String target) {
        return (ReplicationDataListener) m_listeners.remove(target);
    }

    public void replicate(InetAddress address, int port, String target, Object data)
            throws IOException {
        int retryState = 0;
        // Null target or data sends nothing and reports no error.
        if (target == null || data == null) {
            return;
        }
        
        do {
          try {
            // A passive connection gets one retry on failure
            ReplicationConnection conn = getReplicationConnection(address, port);
            // Retry trace: a reused passive connection sets retryState to 1. A failure then makes
            // it 2 and the loop runs once more, and a second failure rethrows because the state is
            // 2. A positive connection starts at 0, so its first failure rethrows at once.
            if (!conn.isPositive() && retryState == 0) {
                retryState = 1;
            }
            try {
                conn.replicate(target, data, getCompress());
            } finally {
                // Releasing in finally keeps the reference count balanced even when the send
                // throws.
                releaseReplicationConnection(conn);
            }
            // Success ends the loop whichever attempt it was.
            retryState = 0;
          } catch(IOException e) {
            if(debug > 0) e.printStackTrace(System.err);
            if(retryState == 1) {
              retryState++;
            } else {
              throw e;
            }
          }
        } while(retryState != 0);
    }

    public void keepAlive(InetAddress address, int port)
            throws IOException {
        // Unlike replicate, a keep-alive has no retry; any IOException reaches the caller.
        ReplicationConnection conn = getReplicationConnection(address, port);
        try {
            conn.keepAlive();
        } finally {
            releaseReplicationConnection(conn);
        }
    }

    protected void localInit() throws Exception {
        // Makes processConnection the handler for each socket the inherited endpoint accepts.
        ep.setConnectionHandler(this);
    }

    public void setServer(Object s) {
    }
    
    public void setAttribute(java.lang.String name, java.lang.Object value) {
    }
    
    public Object[] init() {
        return null;
    }
    
    /**
     * Runs for the lifetime of one incoming socket. It reuses the wrapper if that TcpConnection is
     * already tracked; otherwise it creates a passive one holding one reference. dispatch serves
     * requests until it returns or throws.
     */
    public void processConnection(TcpConnection connection, Object[] thData) {
        ReplicationConnection conn = null;
        try {
            conn = findReplicationConnection(connection);
            if (conn == null) {
                conn = createReplicationConnection(connection);
                conn.incRefCount();
                conn.setPositive(false);
            }
            conn.dispatch();
        } catch (EOFException e) {
            log("EOF exception occured: ", e);
        } catch (Exception e) {
            log("unknown exception occured: ", e);
        } finally {
            // Only passive connections give back the reference taken above; positive ones are
            // owned by their getReplicationConnection callers.
            if (conn != null && !conn.isPositive()) {
                conn.decRefCount();
            }

            // Once dispatch stops, the wrapper leaves the pool whether positive or passive;
            // removing null is a no-op.
            removeReplicationConnection(conn);
        }
    }

    synchronized ReplicationConnection getReplicationConnection(InetAddress address, int port) throws IOException {
        // Matches on the socket's remote address and port and returns the first hit, so one
        // connection per peer is shared by concurrent callers.
        ReplicationConnection conn = findReplicationConnection(address, port);
        if (conn == null) {
            TcpConnection tcpConnection = ep.getConnection(address, port);
            conn = createReplicationConnection(tcpConnection);
            conn.setPositive(true);
        }
        
        // When the count is zero, releasing a closed positive connection removes and closes it, so
        // the recursive call opens a fresh one.
        if (conn != null && conn.isClosed()) {
            releaseReplicationConnection(conn);
            return getReplicationConnection(address, port);
        }
        
        if (conn != null) {
            // Every successful call takes one reference, which the caller must return through
            // releaseReplicationConnection.
            conn.incRefCount();
        }
        
        return conn;
    }

    synchronized void releaseReplicationConnection(ReplicationConnection conn) {
        if (conn == null) {
            return;
        }
        // A release normally only decrements. Trace: get raises the count from 0 to 1, release
        // lowers it back to 0 and the socket stays open for reuse. Only a later release at count
        // 0, as the expiry sweep does, closes it.
        if (conn.getRefCount() == 0 && conn.isPositive()) {
            log("Release Replication connection " + conn, Log.DEBUG);
            try {
                removeReplicationConnection(conn);
                conn.close();
            } catch (Exception e) {
                // Close failures are only logged, and the connection has already been removed from
                // the pool by then.
                log("Failed to release Replication connection " + conn, e, Log.DEBUG);
            }
        } else {
            conn.decRefCount();
        }
    }

    synchronized ReplicationConnection createReplicationConnection(TcpConnection connection)  throws IOException {
        ReplicationConnection conn = null;
        
        conn = new ReplicationConnection(connection);
        conn.setDebug(debug);
        conn.setDumpableFactory(m_dumpableFactory);
        // Each connection gets its own visitor, which answers the peer's requests on that
        // connection.
        conn.getRequestServiceRegistry().addRequestService(new DefaultReplicationConnectionVisitor());
        m_activeConnections.add(conn);
        
        return conn;
    }

    synchronized ReplicationConnection findReplicationConnection(TcpConnection connection) {
        synchronized (m_activeConnections) {
            for (Iterator it = m_activeConnections.iterator(); it.hasNext(); ) {
                ReplicationConnection conn = (ReplicationConnection) it.next();
                // Identity comparison: the wrapper must hold this exact TcpConnection object.
                if (conn.getConnection() == connection) {
                    return conn;}
            }
        }
        
        return null;
    }

    synchronized ReplicationConnection findReplicationConnection(InetAddress address, int port) {
        synchronized (m_activeConnections) {
            for (Iterator it = m_activeConnections.iterator(); it.hasNext(); ) {
                ReplicationConnection conn = (ReplicationConnection) it.next();
                Socket socket = conn.getConnection().getSocket();
                if (socket.getInetAddress().equals(address) && socket.getPort() == port) {
                    return conn;
                }
            }
        }
        
        return null;
    }

    synchronized void removeReplicationConnection(ReplicationConnection conn) {
        if (conn == null) {
            return;
        }
        synchronized (m_activeConnections) {
            for (Iterator it = m_activeConnections.iterator(); it.hasNext(); ) {
                ReplicationConnection active = (ReplicationConnection) it.next();
                // Removes the first entry that is the same object; an equal but distinct wrapper
                // is left in place.
                if (active == conn) {
                    it.remove();
                    return;
                }
            }
        }
    }

    synchronized void releaseExpiredReplicationConnection() {
        ArrayList expired = new ArrayList();
        synchronized (m_activeConnections) {
            for (Iterator it = m_activeConnections.iterator(); it.hasNext(); ) {
                ReplicationConnection conn = (ReplicationConnection) it.next();
                // Trace: with expire 600, a positive, unreferenced connection last active 700000
                // ms ago exceeds 600000 and is collected. Passive connections are never swept
                // here.
                if (conn.isPositive() && conn.getRefCount() == 0 &&
                        (System.currentTimeMillis() - conn.getLastActiveTime()) > getExpire() * 1000) {
                    expired.add(conn);
                }
            }
            // Releasing happens after the scan because releasing removes entries from the list
            // being iterated, which would break the iterator.
            for (int i = 0; i < expired.size(); i++) {
                releaseReplicationConnection((ReplicationConnection) expired.get(i));
            }
        }
    }

    class DefaultReplicationConnectionVisitor
            extends ReplicationProtocolVisitorAdapter
            implements RequestService {
        /**
         * Double dispatch: the request calls back the visit method for its own type.
         */
        public void serviceRequest(Request req) {
            req.accept(this);
        }

        /**
         * Only acknowledges the close; the connection itself is left to end through dispatch.
         */
        public void visitConnectionCloseRequest(ConnectionCloseRequest request) {
            log("[DefaultReplicationConnectionVisitor] receieved a close connection request.", Log.DEBUG);
            ConnectionCloseReply reply = (ConnectionCloseReply) request.createReply();
            reply.send();
        }

        public void visitConnectionStartRequest(ConnectionStartRequest request) {
            log("[DefaultReplicationConnectionVisitor] receieved a connection request.", Log.DEBUG);
            ConnectionStartReply reply = (ConnectionStartReply) request.createReply();
            reply.send();
        }

        /**
         * Keep-alives are logged only and get no reply.
         */
        public void visitKeepAliveRequest(KeepAliveRequest request) {
            log("[DefaultReplicationConnectionVisitor] receieved a keep alive request.", Log.DEBUG);
        }

        public void visitReplicateDataRequest(ReplicateDataRequest request) {
            try {

                String target = request.getTarget();
                Object data = request.getData();
                log("[DefaultReplicationConnectionVisitor] receieved a replicate data request to target " + target, Log.DEBUG);
                ReplicationDataListener listener = (ReplicationDataListener) m_listeners.get(target);
                // With no listener for the target, the data is dropped with a warning, but a
                // required reply still reports ok.
                if (listener != null) {
                    listener.onReplicate(target, data);
                } else {
                    log("Cannot found Listener for TARGET " + target, Log.WARNING);
                }
                if (request.isReplyRequired()) {
                    ReplicateDataReply reply = (ReplicateDataReply) request.createReply();
                    reply.setOk(true);
                    reply.send();
                    log("Replicate data reply has sent!", Log.DEBUG);
                }
            } catch (Throwable t) {
                log("Process replicate session request ERROR!", t);
                if (request.isReplyRequired()) {
                    try {
                        ReplicateDataReply reply = (ReplicateDataReply) request.createReply();
                        reply.setOk(false);
                        reply.send();
                    } catch (Throwable t2) {
                        log("Process replicate session request ERROR!", t2);
                    }
                }
            }
        }
    }
    /**
     * Turns the checked ClassNotFoundException into an Error, so a missing scheduler class aborts
     * engineStart unchecked.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
