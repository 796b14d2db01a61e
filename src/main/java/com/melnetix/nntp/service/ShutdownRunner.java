/*
 * Registered with the mailbox by NNTPManager.init; running it calls the manager's markAsShutdown.
 */
package com.melnetix.nntp.service;

class ShutdownRunner implements Runnable {
	private NNTPManager manager = null;

	protected ShutdownRunner(NNTPManager manager) {
		this.manager = manager;
	}

	public void run() {
		manager.markAsShutdown();
	}
}
