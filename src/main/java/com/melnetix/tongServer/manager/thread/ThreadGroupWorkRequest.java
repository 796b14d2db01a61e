package com.melnetix.tongServer.manager.thread;

class ThreadGroupWorkRequest extends WorkRequest {

	private ThreadGroup parent = null;
	/**
	 * Set by the manager thread and read by the caller after its wait returns. It stays null if
	 * creation failed.
	 */
	private ThreadGroup clientThreadGroup = null;

	protected ThreadGroupWorkRequest(
		Thread serviceThread,
		ThreadGroup parent,
		String name
	) {
		super(serviceThread,name);
		this.parent = parent;
	}

	// will be called by KernelThreadManager
	protected ThreadGroup getParent()
	{ return parent; }

	// will be called by KernelThreadManager
	protected void addClientThreadGroup(ThreadGroup threadGroup)
	{ clientThreadGroup = threadGroup; }

	// will be called by client
	protected ThreadGroup getClientThreadGroup()
	{ return clientThreadGroup; }

}
