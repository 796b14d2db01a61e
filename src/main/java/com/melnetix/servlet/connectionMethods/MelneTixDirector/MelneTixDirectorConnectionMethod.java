/*
 * initialize opens the server socket and starts the dispatcher thread, either at once or when the
 * kernel reports that startup is complete. run accepts sockets into a bounded Queue. Before each
 * accept, threadManager adds a MelneTixDirectorHandler thread when no handler is idle. Handlers
 * call getMelneTixDirectorConnection, which waits on the queue's monitor. The connections lock
 * guards numWaiting, liveThreads and the queue, so the dispatcher and the handlers always change
 * them under it. destroy interrupts the dispatcher and closes the socket, and that ends the accept
 * loop.
 */
package com.melnetix.servlet.connectionMethods.MelneTixDirector;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.util.FatalExceptionError;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.StandardConnectionMethod;
import com.melnetix.servlet.connectionMethods.http.Queue;
import com.melnetix.servlet.servletManager.ServletManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.event.KernelStartupCompleteEvent;
import com.melnetix.tongServer.event.KernelStartupCompleteListener;
import com.melnetix.tongServer.kernel.GlobalVars;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A connection method which listens on an IP port for the web-server plug-in, speaking the
 * MelneTixDirector protocol; optionally bound to one address and guarded by a shared key.
 */
public class MelneTixDirectorConnectionMethod extends StandardConnectionMethod implements Runnable
{
    public static final String DIRECTOR = "MelneTixDirector";

    /** Bean property names of the bind address and the shared key, as ServletPub sets them. */
    public static final String BIND_ADDR = "BindAddress";
    public static final String AUTH_KEY = "AuthKey";

    public static final String ALL_INTERFACES = "(All Interfaces)";
    public static final String UNAUTHENTICATED = "(Unauthenticated)";

    private static final int DEFAULT_PORT = 8009;
    public final static int DEFAULT_NUM_THREADS = 200;
    public final static int DEFAULT_QUEUE_SIZE = 400;
    public final static int DEFAULT_THREAD_TIMEOUT = 300000;
    public final static int DEFAULT_CLIENT_TIMEOUT = 30000;

    ServerSocket listenerSocket;
    protected LogChannel logChannel;
    protected Thread dispatcher;
    protected Queue connections;
    protected ThreadGroup handlers;
    protected Vector liveThreads;
    /**
     * This is the number of handlers blocked in connections.wait. It is changed only while the
     * connections lock is held.
     */
    protected int numWaiting = 0;
    /**
     * maxQueue is read only in startListenerThread, so changing it after the listener has started
     * has no effect on the running queue.
     */
    protected int maxQueue = DEFAULT_QUEUE_SIZE;
    protected int maxHandlers = DEFAULT_NUM_THREADS;
    /**
     * threadTimeout is in milliseconds (300000 ms is five minutes) and is used for handler waits.
     * clientTimeout (30000 ms) becomes each accepted socket's read timeout.
     */
    protected int threadTimeout = DEFAULT_THREAD_TIMEOUT;
    protected int clientTimeout = DEFAULT_CLIENT_TIMEOUT;
    protected int backlog = MelneTixConfig.getSocketBackLog();
    protected String compress = "off";
    protected String prefixHint = "(Not Configured)";
    protected boolean sessionAffinity = true;
    /**
     * A null value means the socket listens on every interface.
     */
    protected InetAddress bindAddress = null;
    protected String authKey = null;
    private InetAddress tokenAddress;

    public MelneTixDirectorConnectionMethod()
    {
	super();
	cmType = DIRECTOR;
	// This 8009 applies unless the port is changed before initialize.
	port = DEFAULT_PORT;
	logChannel = Logger.getCentralLogger().getChannel("Tongserver");
    }

    /**
     * Opens the listener socket, looks up the address of the affinity token once, and listens
     * once the kernel has started.
     */
    public void initialize(String id, ServletManager manager) throws ConnectionMethodException
    {
	super.initialize(id, manager);
	try {
	    // port, backlog and bindAddress must already be set at this point, because they are fixed
	    // into the socket here.
	    listenerSocket = new ServerSocket(port, backlog, bindAddress);
	    // The address is looked up once. Failure to resolve the local host is handled like a
	    // socket error.
	    tokenAddress = bindAddress != null ? bindAddress : InetAddress.getLocalHost();
	} catch (IOException e) {
	    logError("Server Socket Error", e);
	    throw new ConnectionMethodException(e);
	}
	if (GlobalVars.kernelStartupCompleted) {
	    startListenerThread();
	} else {
	    KernelEventListenerManager.getManager().registerListener(new KernelStartupCompleteListener() {
		public void onKernelStartupComplete(KernelStartupCompleteEvent e) {
		    startListenerThread();
		    // Deregistering after the first event stops any later startup event from starting a
		    // second dispatcher.
		    KernelEventListenerManager.getManager().deregisterListener(this);
		}
	    });
	}
    }

    public void destroy() throws ConnectionMethodException
    {
	super.destroy();
	// An interrupt alone does not unblock accept. Closing the socket below makes accept throw, and
	// the loop condition then ends run.
	if (dispatcher != null)
	    dispatcher.interrupt();
	try {
	    listenerSocket.close();
	    logChannel.write(6, cmType + " releasing port " + port);
	} catch (IOException ex) {
	    logError("Error shutting down", ex);
	}
    }

    private void startListenerThread()
    {
	handlers = new ThreadGroup("MelneTixDirectorHandlers");
	liveThreads = new Vector();
	connections = new Queue(maxQueue);
	logChannel.write(6, cmType + " listening on port: " + port);
	dispatcher = new Thread(this);
	dispatcher.start();
    }

    /**
     * Accepts plug-in connections and queues them for the handler threads; a full queue closes
     * the connection.
     */
    public void run()
    {
	while (!dispatcher.isInterrupted() && !listenerSocket.isClosed()) {
	    Socket sock;
	    // Runs before each accept, so a handler is more likely to be waiting when the next socket
	    // arrives.
	    threadManager();
	    try {
		sock = listenerSocket.accept();
		sock.setSoTimeout(clientTimeout);
	    } catch (SocketException e) {
		// A SocketException after destroy is expected and is not logged. continue goes back to the
		// loop condition, which then exits.
		if (!dispatcher.isInterrupted() && !listenerSocket.isClosed())
		    logError("SocketException", e);
		continue;
	    } catch (IOException e) {
		logError("Accept Connection", e);
		// Any other accept failure ends the dispatcher thread.
		throw new FatalExceptionError(e);
	    }
	    synchronized (connections) {
		boolean added = connections.put(sock);
		// notify wakes one waiting handler. A socket that was queued skips the close below.
		connections.notify();
		if (added)
		    continue;
	    }
	    logError("Connection Queue full");
	    try {
		sock.close();
	    } catch (IOException e) {
	    }
	}
    }

    /**
     * Starts a new handler thread when none is idle and the limit is not reached.
     */
    private void threadManager()
    {
	synchronized (connections) {
	    if (numWaiting == 0) {
		Enumeration e = liveThreads.elements();
		while (e.hasMoreElements()) {
		    Thread th = (Thread)e.nextElement();
		    if (!th.isAlive())
			liveThreads.removeElement(th);
		}
		// With maxHandlers at 200 and 200 live threads, no thread is added, and the socket waits
		// in the queue until a handler frees up.
		if (liveThreads.size() < maxHandlers) {
		    Thread t = new Thread(handlers, new MelneTixDirectorHandler(this));
		    liveThreads.addElement(t);
		    t.start();
		}
	    }
	}
    }

    /**
     * Waits for an accepted socket and wraps it in a new connection; null after threadTimeout ms
     * without one.
     */
    MelneTixDirectorConnection getMelneTixDirectorConnection()
    {
	Socket sock = null;
	synchronized (connections) {
	    long startTime = System.currentTimeMillis();
	    while (sock == null) {
		sock = (Socket)connections.get();
		if (sock == null) {
		    // Each wait ends on a notify or after threadTimeout. Once the queue is still empty and
		    // more than threadTimeout ms have passed since the first try, the handler gets null.
		    if (System.currentTimeMillis() - startTime > threadTimeout)
			return null;
		    numWaiting++;
		    try {
			connections.wait(threadTimeout);
		    } catch (InterruptedException e) {
			// numWaiting is decremented on this path too, so the count stays correct.
			numWaiting--;
			return null;
		    }
		    numWaiting--;
		}
	    }
	}
	// The socket is wrapped outside the lock, so building the connection does not hold up the
	// dispatcher or other handlers.
	try {
	    MelneTixDirectorConnection conn = new MelneTixDirectorConnection(logChannel);
	    conn.setSocket(sock);
	    conn.setAuthData(authKey);
	    return conn;
	} catch (IOException e) {
	    logError("Connection", e);
	    try {
		sock.close();
	    } catch (IOException e2) {
	    }
	    // When the wrap fails, the socket is closed and the method waits again for the next queued
	    // socket.
	    return getMelneTixDirectorConnection();
	}
    }

    /** The address put in the affinity token: the bind address, else this host's. */
    InetAddress getTokenAddress()
    {
	return tokenAddress;
    }

    public Vector getChannelsByURLPrefix(String requestURI)
    {
	return channelTable.findURLPrefixs(requestURI);
    }

    public boolean channelURLIsValid(String str) throws ConnectionMethodException
    {
	// Every prefix is accepted.
	return true;
    }

    /**
     * Equivalent to another director connection method on the same port.
     */
    public boolean equivalent(ConnectionMethod cm)
    {
	return (cm instanceof MelneTixDirectorConnectionMethod) && cm.getPort() == getPort();
    }

    // -------------------------------------------------------- Bean Methods

    public void setMaxHandlers(int n)
    {
	maxHandlers = n;
    }

    public void setMaxQueue(int n)
    {
	maxQueue = n;
    }

    public void setClientTimeout(int timeout)
    {
	clientTimeout = timeout;
    }

    public void setThreadTimeout(int timeout)
    {
	threadTimeout = timeout;
    }

    public String getCompress()
    {
	return compress;
    }

    public void setCompress(String compress)
    {
	this.compress = compress;
    }

    public void setPrefixHint(String hint)
    {
	prefixHint = hint;
    }

    public boolean getSessionAffinity()
    {
	return sessionAffinity;
    }

    /** "true" or "false". */
    public void setSessionAffinity(String s)
    {
	// Any value other than "true" in any case, such as "yes", gives false.
	sessionAffinity = Boolean.valueOf(s.trim()).booleanValue();
    }

    /** "(All Interfaces)" listens on every address. */
    public void setBindAddress(String addr) throws IOException
    {
	// getByName also resolves host names, so a name that cannot be resolved throws an
	// UnknownHostException.
	bindAddress = (addr == null || addr.trim().equals(ALL_INTERFACES)) ? null : InetAddress.getByName(addr.trim());
    }

    /** "(Unauthenticated)" lets every plug-in in. */
    public void setAuthKey(String key)
    {
	authKey = (key == null || key.equals(UNAUTHENTICATED)) ? null : key;
    }

    private void logError(String msg, Exception e)
    {
	logChannel.write(3, "Error in " + cmType + " Connection method: Port: " + port + " : " + msg + " : " + e, e);
    }

    private void logError(String msg)
    {
	logChannel.write(3, "Error in " + cmType + " Connection method: Port: " + port + " : " + msg);
    }
}
