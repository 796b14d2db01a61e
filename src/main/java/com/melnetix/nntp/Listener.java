package com.melnetix.nntp;

import java.net.Socket;

/**
 * One listener thread of a server: takes connections from the shared socket and runs a session for
 * each in turn.
 */
public class Listener implements Runnable {
	private Server server = null;
	private volatile boolean running = false;
	private volatile boolean stopped = false;

	public Listener(Server server) {
		this.server = server;
	}

	/**
	 * Ends when the server socket is closed, since accept then throws.
	 */
	public void run() {
		running = true;
		try {
			while (!stopped) {
				Socket socket = server.accept();

				new NNTPSession(server, socket.getInputStream(), socket.getOutputStream()).run();
			}
		} catch (Exception e) {
		}
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	public void shutdown() {
		stopped = true;
	}
}
