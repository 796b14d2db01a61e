/*
 * Holds the server's shared state: a group table keyed by name and an article table keyed by
 * message ID, plus a server socket and five listener threads obtained from the thread service. The
 * constructor builds all of it, start() launches the threads, and shutdown() closes the socket and
 * tells each listener to stop. Sessions look up groups and articles here, and post() registers an
 * accepted article so that any session can find it by ID. Posting permission is a single flag set
 * through setWritable.
 */
package com.melnetix.nntp;

import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.logger.LoggerClientService;
import com.melnetix.tongServer.service.socket.SocketClientService;
import com.melnetix.tongServer.service.thread.ThreadClientService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Hashtable;

public class Server {
	/**
	 * Host name cached on the first getServerString call and reused after that.
	 */
	private static String localHostName = null;

	private ServerSocket serverSocket = null;
	private Thread[] threads = null;
	private Listener[] listeners = null;
	private boolean writable = false;
	private Hashtable groups = null;
	private Hashtable articlesByMID = null;
	private ThreadClientService threadClientService = null;

	public Server(LoggerClientService loggerClientService, ThreadClientService threadClientService, SocketClientService socketClientService) throws ServiceException, IOException {
		serverSocket = socketClientService.getServerSocket(119, 50, null);
		this.threadClientService = threadClientService;
		// Five listener and thread pairs; each Listener is given this server and runs on its own
		// thread from the thread service.
		threads = new Thread[5];
		listeners = new Listener[5];
		groups = new Hashtable();
		articlesByMID = new Hashtable();
		for (int i = 0; i < threads.length; i++) {
			listeners[i] = new Listener(this);
			threads[i] = this.threadClientService.getThread(null, listeners[i], null);
		}
	}

	public static String getServerString() throws Exception {
		if (localHostName == null) {
			localHostName = InetAddress.getLocalHost().getHostName();
		}
		return localHostName;
	}

	public static String getVersion() {
		return "MelneTix NNTP v0.1 - beta";
	}

	public void setWritable(boolean b) {
		writable = b;
	}

	public boolean isPostingAllowed() {
		return writable;
	}

	public boolean isPersistant() {
		return false;
	}

	public void start() {
		for (int i = 0; i < threads.length; i++) {
			threads[i].start();
		}
	}

	public Enumeration getGroups() {
		if (groups == null) {
			return null;
		}
		return groups.elements();
	}

	public Group getGroup(String name) {
		if (groups == null) {
			return null;
		}
		return (Group) groups.get(name);
	}

	/**
	 * An existing name returns the group already stored instead of replacing it.
	 */
	public Group addGroup(String name) throws Exception {
		if (!groups.containsKey(name)) {
			groups.put(name, new Group(name));
		}
		return (Group) groups.get(name);
	}

	/**
	 * True until shutdown() clears the socket; after that, true as long as any listener still
	 * reports running.
	 */
	public boolean isRunning() {
		if (serverSocket != null) {
			return true;
		}
		for (int i = 0; i < threads.length; i++){
			if (listeners[i].isRunning()) {
				return true;
			}
		}
		return false;
	}

	public void shutdown() throws IOException {
		serverSocket.close();
		for (int i = 0; i < threads.length; i++) {
			listeners[i].shutdown();
		}
		serverSocket = null;

	}

	/**
	 * Synchronized on the server, so only one caller at a time waits in accept on the shared
	 * socket.
	 */
	protected synchronized Socket accept() throws IOException {
		return serverSocket.accept();
	}

	public void post(Article article) throws Exception {
		MessageId messageId = article.getMessageId();

		// The check and the insert happen under one lock on the table, so of two concurrent posts
		// with the same ID only the first is stored and the second throws.
		synchronized (articlesByMID) {
			if (articlesByMID.containsKey(messageId)) {
				throw new Exception("Article " + messageId + " already exists.");
			}
			articlesByMID.put(messageId, article);
		}
	}

	public void dumpMessageIds(NNTPStream output) throws IOException {
		Enumeration e = articlesByMID.keys();

		while (e.hasMoreElements()) {
			MessageId mid = (MessageId) e.nextElement();

			output.println(mid.toString());
		}
	}

	public Article getArticle(MessageId messageId) {
		return (Article) articlesByMID.get(messageId);
	}
}
