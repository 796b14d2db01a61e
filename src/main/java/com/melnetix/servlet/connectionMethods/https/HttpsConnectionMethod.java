/*
 * Accepts HTTPS connections on an SSL server socket built from a keystore and passes each accepted
 * socket to a pool of handler threads through a bounded queue. initialize opens the socket and
 * then starts the dispatcher thread, at once if the kernel has finished starting or else from a
 * one-shot startup listener. Before each accept the dispatcher calls threadManager, which adds a
 * handler thread only when no thread is waiting in getConnection and fewer than maxHandlers are
 * alive. The connections queue is also the monitor that guards numWaiting and liveThreads. The
 * bean setters must run before initialize, since port, backlog, keystore, password and queue size
 * are read there.
 */
package com.melnetix.servlet.connectionMethods.https;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.util.FatalExceptionError;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.StandardConnectionMethod;
import com.melnetix.servlet.servletManager.ServletManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.event.KernelEventListenerManager;
import com.melnetix.tongServer.event.KernelStartupCompleteEvent;
import com.melnetix.tongServer.event.KernelStartupCompleteListener;
import com.melnetix.tongServer.kernel.GlobalVars;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.security.KeyStore;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * A connection method which listens on an IP port using HTTP over SSL. The keystore at
 * KeyStoreLocation (a directory means the file ".keystore" in it) holds the server key, opened
 * with Password, and also serves as the trust store for client certificates.
 */
public class HttpsConnectionMethod extends StandardConnectionMethod implements Runnable {

	public static final String HTTPS = "https";

	private static final int DEFAULT_PORT = 443;

	/** Default number of threads in the thread pool. */
	public final static int DEFAULT_NUM_THREADS = 200;

	/** Default size of the queue of connections waiting for service. */
	public final static int DEFAULT_QUEUE_SIZE = 400;

	/** Default length of time a thread will wait for a new connection, in milliseconds. */
	public final static int DEFAULT_THREAD_TIMEOUT = 300000;

	/** Default length of time between reads from the client, in milliseconds. */
	public final static int DEFAULT_CLIENT_TIMEOUT = 30000;

	protected static final String SERVER_BUSY_MSG =
			"<TITLE>Request Denied</TITLE>"
					+ "<H1>Request Denied</H1> This server can not process your request. Please try again later.";

	/**
	 * Volatile because destroy clears it from another thread while run reads it; run stops when it
	 * sees null.
	 */
	protected volatile ServerSocket ss;
	protected LogChannel logChannel;
	protected Thread dispatcher;
	/**
	 * Created in startListenerThread with capacity maxQueue; its monitor is used for wait and
	 * notify between the dispatcher and the threads in getConnection.
	 */
	protected Queue connections;
	protected int maxQueue = DEFAULT_QUEUE_SIZE;
	protected ThreadGroup handlers;
	protected int maxHandlers = DEFAULT_NUM_THREADS;
	protected int threadTimeout = DEFAULT_THREAD_TIMEOUT;
	protected int clientTimeout = DEFAULT_CLIENT_TIMEOUT;
	protected String compress = "off";
	protected String password = "";
	protected String keyStoreLocation = ".";
	protected boolean clientAuthentication = false;
	protected int backlog = MelneTixConfig.getSocketBackLog();
	/**
	 * Number of threads blocked in getConnection, changed only while holding the connections lock.
	 */
	protected int numWaiting = 0;
	protected Vector liveThreads;

	public HttpsConnectionMethod() {
		super();
		cmType = HTTPS;
		port = DEFAULT_PORT;
		logChannel = Logger.getCentralLogger().getChannel("Tongserver");
		logChannel.write(7, "HttpsConnectionMethod instantiated.");
	}

	/**
	 * Stops the dispatcher, if it was started, and closes the server socket.
	 */
	public void destroy() throws ConnectionMethodException {
		super.destroy();
		if (dispatcher != null) {
			// Interrupting alone does not unblock accept; the close below makes accept throw
			// SocketException, and run then sees the interrupt flag and leaves its loop.
			dispatcher.interrupt();
		}
		try {
			ss.close();
			ss = null;
			logChannel.write(6, cmType + " releasing port " + port);
		} catch (IOException ex) {
			logError("Error shutting down", ex);
		}
	}

	/**
	 * Opens the SSL server socket with the keystore and starts listening once the kernel has
	 * started.
	 */
	public void initialize(String id, ServletManager manager) throws ConnectionMethodException {
		super.initialize(id, manager);
		try {
			File ksFile = new File(keyStoreLocation);
			// A directory names the keystore file inside it, so the default "." opens
			// "./.keystore".
			if (ksFile.isDirectory()) {
				ksFile = new File(ksFile, ".keystore");
			}
			char[] pw = password.toCharArray();
			KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
			FileInputStream in = new FileInputStream(ksFile);
			try {
				ks.load(in, pw);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pw);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// The same keystore also serves as the trust store, so client certificates are checked
			// against its entries.
			tmf.init(ks);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			// Binds the port here with the configured backlog, so a port already in use fails
			// initialize.
			SSLServerSocket sss = (SSLServerSocket)ctx.getServerSocketFactory().createServerSocket(port, backlog);
			sss.setNeedClientAuth(clientAuthentication);
			ss = sss;
		} catch (Exception e) {
			logError("Server Socket Error", e);
			throw new ConnectionMethodException(e);
		}
		registerKernelStartupCompleteListener();
	}

	/**
	 * Main loop which accepts sockets and queues them for the handler threads.
	 */
	public void run() {
		while (dispatcher.isInterrupted() == false) {
			Socket sock = null;
			threadManager();
			// A local copy, so that the null check and accept use the same socket even if destroy
			// clears the field between them.
			ServerSocket server = ss;
			if (server == null) {
				break;
			}
			try {
				sock = server.accept();
				// clientTimeout becomes the read timeout of every accepted socket.
				sock.setSoTimeout(clientTimeout);
			} catch (SocketException e) {
				if (dispatcher.isInterrupted() == false) {
					logError("SocketException", e);
				}
				continue;
			} catch (IOException e) {
				logError("Accept Connection", e);
				// Any other accept failure ends the dispatcher by throwing FatalExceptionError.
				throw new FatalExceptionError(e);
			}
			// When the queue refuses the socket, the busy page is written straight to it in the
			// platform's default charset and the socket is closed.
			if (putConnection(sock) == false) {
				logError("Connection Queue full");
				try {
					OutputStream os = sock.getOutputStream();
					os.write(SERVER_BUSY_MSG.getBytes());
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
	 * Starts a new handler thread when none is idle and the limit is not reached.
	 */
	private void threadManager() {
		synchronized (connections) {
			// Only when no thread is idle. Dead threads are pruned from the end backwards so
			// removeElementAt does not shift indices still to be visited.
			if (numWaiting == 0) {
				for (int i = liveThreads.size() - 1; i >= 0; i--) {
					Thread th = (Thread)liveThreads.elementAt(i);
					if (!th.isAlive()) {
						liveThreads.removeElementAt(i);
					}
				}
				// With maxHandlers 200 and 200 live threads, none waiting, no thread is added and
				// the socket stays queued until a handler frees up.
				if (liveThreads.size() < maxHandlers) {
					Thread t = new Thread(handlers, new HttpsHandler(this));
					liveThreads.addElement(t);
					t.start();
				}
			}
		}
	}

	/**
	 * Takes a socket from the queue, waiting for one; null after threadTimeout ms without one.
	 */
	protected Socket getConnection() {
		synchronized (connections) {
			long startTime = System.currentTimeMillis();
			// Loops because a wake-up can leave the queue empty, for example when another thread
			// took the socket first.
			while (true) {
				Object obj = connections.get();
				if (obj != null) {
					return (Socket)obj;
				} else if (System.currentTimeMillis() - startTime > threadTimeout) {
					return null;
				}
				numWaiting++;
				try {
					connections.wait(threadTimeout);
				} catch (InterruptedException e) {
					// An interrupt is only logged; the loop keeps waiting.
					logError("Interrupted", e);
				}
				numWaiting--;
			}
		}
	}

	private boolean putConnection(Socket sock) {
		synchronized (connections) {
			boolean added = connections.put(sock);
			// Wakes one thread in getConnection even when the socket was not added.
			connections.notify();
			return added;
		}
	}

	public Vector getChannelsByURLPrefix(String requestURI) {
		return channelTable.findURLPrefixs(requestURI);
	}

	public boolean channelURLIsValid(String str) throws ConnectionMethodException {
		// Every URL prefix is accepted.
		return true;
	}

	/**
	 * Equivalent to another HTTPS connection method on the same port.
	 */
	public boolean equivalent(ConnectionMethod cm) {
		// Only type and port are compared; keystore, password and pool settings play no part.
		return (cm instanceof HttpsConnectionMethod) && cm.getPort() == getPort();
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

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getKeyStoreLocation() {
		return keyStoreLocation;
	}

	public void setKeyStoreLocation(String keyStoreLocation) {
		this.keyStoreLocation = keyStoreLocation;
	}

	public boolean getClientAuthentication() {
		return clientAuthentication;
	}

	public void setClientAuthentication(boolean clientAuthentication) {
		this.clientAuthentication = clientAuthentication;
	}

	public String getCompress() {
		return compress;
	}

	public void setCompress(String compress) {
		this.compress = compress;
	}

	// --------------------------------------------------- Private Methods

	private void logError(String msg, Exception e) {
		// Level 3 carries errors; the exception is passed on as well so its stack trace can be
		// logged.
		logChannel.write(3, "Error in " + cmType + " Connection method: Port: " + port + " : " + msg + " : " + e, e);
	}

	private void logError(String msg) {
		logChannel.write(3, "Error in " + cmType + " Connection method: Port: " + port + " : " + msg);
	}

	private void registerKernelStartupCompleteListener() {
		// If the kernel has already started, listening starts now; otherwise the listener starts
		// it once on startup and then deregisters itself.
		if (GlobalVars.kernelStartupCompleted) {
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
		// initialize failed to create the socket, so no thread, group or queue is created.
		if (ss == null) {
			return;
		}
		handlers = new ThreadGroup("HttpsHandlers");
		liveThreads = new Vector();
		// Queue capacity is fixed from maxQueue at this point; setting MaxQueue later has no
		// effect on it.
		connections = new Queue(maxQueue);
		logChannel.write(6, cmType + " listening on port: " + port);
		dispatcher = new Thread(this);
		dispatcher.start();
	}
}
