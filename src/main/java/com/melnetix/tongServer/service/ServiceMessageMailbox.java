/*
 * Shared state between a wrapper and its core: whether new requests are accepted, whether shutdown
 * was requested, whether initialization was confirmed, and an optional runner to perform shutdown.
 * The wrapper sets the flags; the core can register its runner and report when shutdown is done.
 */
package com.melnetix.tongServer.service;

import com.melnetix.tongServer.manager.logger.KernelLoggerManager;

final public class ServiceMessageMailbox {

	private ServiceManager service = null;
	private boolean accepting = true;
	private boolean shutdown = false;
	private Runnable shutdownRunner = null;
	private boolean hasShutdown = false;
	private boolean hasInitialization = false;

	public ServiceMessageMailbox(ServiceManager service) {
		this.service = service;
	}

	/**
	 * Example: with no runner registered this returns false, yet accepting is still cleared, so
	 * requests are refused but nothing runs.
	 */
	protected final boolean shutdown() {
		accepting = false;
		shutdown = true;
		return shutdownRunner != null;
	}
	protected final Runnable getShutdownRunner() { return shutdownRunner; }

	protected final void confirmInitialization() {
		hasInitialization = true;
	}

	public final boolean isInitialized() { return hasInitialization; }

	public final boolean isAccepting() { return accepting; }

	public final boolean isShutdown() { return shutdown; }

	public final void registerShutdownRunner(Runnable shutdownRunner) {
		this.shutdownRunner = shutdownRunner;
	}

	/**
	 * The log line uses the handle's toString, which is its name.
	 */
	public final void confirmShutdown() {
		hasShutdown = true;
		KernelLoggerManager.write(
			KernelLoggerManager.INFO, service.getHandle()+" Shutdown Complete"
		);
	}
}
