package com.melnetix.servlet.connectionMethods.http;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.util.FatalExceptionError;
import com.melnetix.servlet.connectionMethods.Channel;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.StandardConnectionMethod;
import com.melnetix.servlet.servletManager.ServletManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.event.KernelStartupCompleteEvent;
import com.melnetix.tongServer.event.KernelStartupCompleteListener;
import com.melnetix.tongServer.kernel.GlobalVars;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * A connection method which listens on an IP port using HTTP.
 *
 */

public class HttpConnectionMethod extends StandardConnectionMethod implements Runnable {

	// Properties

	public static final String HTTP = "http";

	public static final String TYPE = "Type";

	public static final String PORT = "Port";

	public static final String NUM_THREADS = "NumThreads";

	public static final String QUEUE_SIZE = "QueueSize";

	public static final String THREAD_TIMEOUT = "ThreadTimeout";

	public static final String CLIENT_TIMEOUT = "ClientTimeout";

	private static final int DEFAULT_PORT = 80;

	/** Default number of threads in the thread pool. */
	public final static int DEFAULT_NUM_THREADS = 200;

	/** Default size of the queue of connections waiting for service. */
	public final static int DEFAULT_QUEUE_SIZE = 400;

	/** Default length of time a thread will wait for a new connection, in milliseconds. */
	public final static int DEFAULT_THREAD_TIMEOUT = 300000;

	/** Default length of time between reads from the client, in milliseconds. */
	public final static int DEFAULT_CLIENT_TIMEOUT = 30000;
	// msg constants
	protected static final String SERVER_BUSY_MSG =
			"<TITLE>Request Denied</TITLE>"
					+ "<H1>Request Denied</H1> This server can not process your request. Please try again later.";
	// -------------------------------------------------------- Local variables
	protected volatile ServerSocket ss;
	protected LogChannel logChannel;
	protected Thread dispatcher;
	protected com.melnetix.servlet.connectionMethods.http.Queue connections;
	protected int maxQueue = DEFAULT_QUEUE_SIZE;
	protected ThreadGroup handlers;
	protected int maxHandlers = DEFAULT_NUM_THREADS;
	protected int threadTimeout = DEFAULT_THREAD_TIMEOUT;
	protected int clientTimeout = DEFAULT_CLIENT_TIMEOUT;
	protected String compress = "off";
	// backlog max connections queued for accept
	protected int backlog = MelneTixConfig.getSocketBackLog();
	protected int numWaiting = 0;
	protected Vector liveThreads;

	// --------------------------------------------------------- Public Methods

	/**
	 * Creates the connection method with the default port.
	 */
	public HttpConnectionMethod() {
		super();
		cmType = HTTP;
		port = DEFAULT_PORT;
		logChannel = Logger.getCentralLogger().getChannel("Tongserver");
		logChannel.write(7, "HttpConnectionMethod instantiated.");
	}

	/**
	 * Shut down the dispatcher and close the server socket.
	 * 
	 * @exception ConnectionMethodException If an error occurs
	 */
	public void destroy() throws ConnectionMethodException {
		super.destroy();
		// Interrupting first marks the shutdown, so the SocketException raised when the blocked
		// accept() sees the closed socket is not logged as an error.
		if (dispatcher != null) {
			dispatcher.interrupt();
		}

		try {
			ss.close();
			// A null socket also ends the dispatcher loop, which checks ss before each accept.
			ss = null;
			logChannel.write(6, cmType + " releasing port "
					+ port);
		} catch (IOException ex) {
			logError("Error shutting down", ex);
		}

	}

	// ------------------------------------------ Initialization Methods

	/**
	 * (Re)initialize the http connection method: opens the server socket and starts
	 * listening once the kernel has started.
	 * 
	 * @param id The name passed to the superclass
	 * @exception ConnectionMethodException if the server socket can't be opened
	 */
	public void initialize(String id, ServletManager manager) throws ConnectionMethodException {
		super.initialize(id, manager);

		try {
			// The port is bound here, before kernel startup; connections arriving before the
			// dispatcher starts wait in the OS backlog.
			ss = new ServerSocket(port, backlog);
		} catch (IOException e) {
			logError("Server Socket Error", e);
			throw new ConnectionMethodException(e);
		}
		registerKernelStartupCompleteListener();
	}

	// -------------------------------------------- Runnable Methods

	/**
	 * Main loop which accepts sockets and queues them for the handler threads.
	 */
	public void run() {

		// Runs until the dispatcher is interrupted or destroy() has cleared ss.
		while (dispatcher.isInterrupted() == false) {
			Socket sock = null;
			// Runs before accept so that a handler thread is available when the next socket is
			// queued.
			threadManager();
			ServerSocket server = ss;
			if (server == null) {
				break;
			}

			// Get a connection from the user
			try {
				sock = server.accept();
				// Every accepted socket gets clientTimeout, so a read from a silent client fails
				// after that many ms (default 30000).
				sock.setSoTimeout(clientTimeout);
			} catch (SocketException e) {
				// If we're being shut down already, this is okay
				if (dispatcher.isInterrupted() == false) {
					logError("SocketException", e);
				}
			} catch (IOException e) {
				logError("Accept Connection", e);
				throw new FatalExceptionError(e);
			}
			if (sock == null) {
				continue;
			}
			// Queue it up to be handled
			if (putConnection(sock) == false) {
				// The queue holds at most maxQueue sockets (default 400); past that, the busy page
				// is written as bare bytes and the socket is closed without reaching a handler.
				logError("Connection Queue full");
				try {
					// Send an error and close the connection
					OutputStream os = sock.getOutputStream();
					writeString(os, SERVER_BUSY_MSG);
					os.close();
					sock.close();
				} catch (IOException e) {
					logError("Close Connection", e);
					try {
						sock.close();
					} catch (IOException ignored) {
					}
				}
			}
		}
	}

	/**
	 * Checks if it needs to create a new handler thread.
	 * 
	 */
	private void threadManager() {
		// Checks to see how many HttpThread are waiting for connections
		synchronized (connections) {
			// numWaiting is only changed around the wait in getConnection, so a negative value
			// means the counts are out of step; this is treated as fatal.
			if (numWaiting < 0) {
				throw new RuntimeException("HttpConnectionMethod: Thread Handler");
			}

			// A new handler is started only when none is idle, which gives at most one new thread
			// per accepted connection.
			if (numWaiting == 0) {

				// Remove dead threads
				for (int i = liveThreads.size() - 1; i >= 0; i--) {
					Thread th = (Thread)liveThreads.elementAt(i);
					if (!th.isAlive()) {
						liveThreads.removeElementAt(i);
					}
				}

				// At the cap, the socket stays queued until an existing handler takes it.
				if (liveThreads.size() < maxHandlers) {
					// Create a new Handler object
					HttpHandler h = new HttpHandler(this);
					// Create and start a new Handler Thread
					Thread t = new Thread(handlers, h);
					liveThreads.addElement(t);
					t.start();
				}
			}
		}
	}

	/**
	 * Remove a thread when it's idle for too long
	 */
	protected void removeThread(Thread theThread) {
		synchronized (connections) {
			liveThreads.removeElement(theThread);
		}
	}

	// -------------------------------------------- Handler Methods

	/**
	 * Get a socket from the queue and return it
	 */
	protected Socket getConnection() {

		synchronized (connections) {
			// The start time is taken once, so repeated wakeups still end about threadTimeout ms
			// after entry (default 300000). The null return then makes the handler exit.
			long startTime = System.currentTimeMillis();
			while (true) {
				Object obj = null;
				// Get the socket from the queue
				try {
					obj = connections.get();
				} catch (ArrayIndexOutOfBoundsException e) {
					logError("Connection Queue error", e);
					throw new FatalExceptionError(e);
				}

				if (obj != null) {
					return (Socket)obj;
				} else if (System.currentTimeMillis() - startTime > threadTimeout) {
					return null;
				} else {
					// Wait to be notified that a connection is available (or
					// the timeout is up)
					numWaiting++;
					// numWaiting is raised just before this wait and lowered just after it, so
					// threadManager counts this thread as idle only while it waits.
					try {
						connections.wait(threadTimeout);
					} catch (InterruptedException e) {
						logError("Interrupted", e);
					}
					numWaiting--;
				}
			}
		}
	}

	private boolean putConnection(Socket sock) {
		boolean added;
		synchronized (connections) {
			try {
				// put returns false when the queue is full; the caller then rejects the socket.
				added = connections.put(sock);
				// Wakes one idle handler. This is done under the same lock as put, so the socket
				// is queued before any handler can look for it.
				connections.notify();
			} catch (ArrayIndexOutOfBoundsException e) {
				logError("Connection Queue error", e);
				throw new FatalExceptionError(e);
			} catch (IllegalMonitorStateException e) {
				logError("Connection Queue error", e);
				throw new FatalExceptionError(e);
			}
		}
		return (added);
	}

	public Channel getChannelByURLPrefix(String requestURI) {
		return channelTable.getChannelByURLPrefix(requestURI);
	}

	public Vector getChannelsByURLPrefix(String requestURI) {
		return channelTable.findURLPrefixs(requestURI);
	}

	public Servlet getServlet(String requestURI) {
		Servlet servlet = null;
		try {
			servlet = servletManager.get(requestURI);
		} catch (ServletException e) {
			throw new FatalExceptionError(e);
		}

		return servlet;
	}

	// -------------------------------------------------------- Misc Methods

	/**
	 * info about where the channel can be found.
	 */
	public String getChannelURL(String id) throws ConnectionMethodException {
		Channel ch = channelTable.findID(id);
		if (ch == null)
			throw new ConnectionMethodException("Unable to get channel URL: Invalid channel id " + id);

		String info = "http://";

		// Try to get at least the IP address, giving up on the host name
		try {
			info += InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			info += "localhost"; // Best guess
		}

		if (port != DEFAULT_PORT)
			info += ":" + port;

		String url = ch.getURLPrefix();
		if (url.length() > 0 && url.charAt(0) != '/')
			info += "/";

		info += url;

		return info;
	}

	/**
	 * Each connection method that responds to a channel request must check for valid channel URLs
	 * by implementing this method.
	 */
	public boolean channelURLIsValid(String str) throws ConnectionMethodException {
		// TODO implement me
		return true;
	}

	/**
	 * Tests if a connection method is "equivalent" to another for the purposes of connection
	 * consolidation using a virtual port lister. The two connection methods in question must be
	 * instances of the same class.
	 */
	public boolean equivalent(ConnectionMethod cm) {
		HttpConnectionMethod hcm = null;

		if (!(cm instanceof HttpConnectionMethod)) {
			return false;
		}

		hcm = (HttpConnectionMethod)cm;

		// Equivalence depends on the port alone; no other setting is compared.
		if (hcm.getPort() == this.getPort()) {
			return true;
		}

		return false;
	}

	// -------------------------------------------------------- Bean Methods

	public int getMaxHandlers() {
		return maxHandlers;
	}

	public void setMaxHandlers(int n) {
		maxHandlers = n;
	}

	public int getMaxQueue() {
		return maxQueue;
	}

	public void setMaxQueue(int n) {
		maxQueue = n;
	}

	public int getNumThreads() {
		return getMaxHandlers();
	}

	public int getQueueSize() {
		return getMaxQueue();
	}

	public int getClientTimeout() {
		return clientTimeout;
	}

	public void setClientTimeout(int timeout) {
		clientTimeout = timeout;
	}

	public int getThreadTimeout() {
		return threadTimeout;
	}

	public void setThreadTimeout(int timeout) {
		threadTimeout = timeout;
	}

	// --------------------------------------------------- Private Methods

	private void writeString(OutputStream os, String s) throws IOException {
		// Uses the platform default charset.
		os.write(s.getBytes());
	}

	private void logError(String msg, Exception e) {
		StringBuffer tmsg = new StringBuffer();

		tmsg.append("Error in ");
		tmsg.append(cmType);
		tmsg.append(" Connection method: ");
		tmsg.append("Port: ");
		tmsg.append(port);
		tmsg.append(" : ");
		tmsg.append(msg);
		tmsg.append(" : ");
		tmsg.append(e);

		logChannel.write(3, tmsg.toString(), e);
	}

	private void logError(String msg) {
		StringBuffer tmsg = new StringBuffer();

		tmsg.append("Error in ");
		tmsg.append(cmType);
		tmsg.append(" Connection method: ");
		tmsg.append("Port: ");
		tmsg.append(port);
		tmsg.append(" : ");
		tmsg.append(msg);

		logChannel.write(3, tmsg.toString());
	}

	private void registerKernelStartupCompleteListener() {
		// If the kernel is already up, listening starts now. Otherwise a one-shot listener starts
		// it and then deregisters itself.
		if(GlobalVars.kernelStartupCompleted) {
			startListenerThread();

		} else {
			KernelEventListenerManager.getManager().registerListener(new KernelStartupCompleteListener() {
				public void onKernelStartupComplete(KernelStartupCompleteEvent e) {
					startListenerThread();
					KernelEventListenerManager.getManager().deregisterListener(this);
				}
			});
		}
	}

	private void startListenerThread() {
		// The queue is sized from maxQueue at this moment, so setMaxQueue has no effect on an
		// already running queue.
		if (ss == null) {
			return;
		}
		handlers = new ThreadGroup("HttpHandlers");
		liveThreads = new Vector();
		// Create the queue of sockets
		connections = new com.melnetix.servlet.connectionMethods.http.Queue(maxQueue);

		// Fire up the dispatcher to interleave connections
		logChannel.write(6, cmType + " listening on port: " + port);
		dispatcher = new Thread(this);
		dispatcher.start();
	}
	
	public int getRequestWaitingNumber(){
		// connections and liveThreads are created only in startListenerThread.
		return connections.size();
	}

	public int getLiveThreadNumber(){
		return liveThreads.size();
	}
	
	public int getWaitingThreads(){
		return numWaiting;
	}

	public int getBacklog() {
		return backlog;
	}

	public String getCompress() {
		return compress;
	}

	public void setCompress(String compress) {
		this.compress = compress;
	}
}
