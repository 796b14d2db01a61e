package com.melnetix.tongServer.manager.thread;

/**
 * Group, target and name are passed to the thread class's constructor in exactly that order.
 */
class ThreadWorkRequest extends WorkRequest {

	/**
	 * The conrete class
	 */
	private Thread clientThread = null;
	/**
	 * This parameter must be valid.
	 */
	private ThreadGroup clientThreadGroup = null;
	/**
	 * The runnable may be null
	 */
	private Runnable clientRunnable = null;
	/**
	 * This is the instance used to create a thread
	 */
	private Class clientThreadClass = null;

	protected ThreadWorkRequest(
		Thread serviceThread,
		ThreadGroup group,
		Runnable runnable,
		String name,
		Class threadClass
	) {
		super(serviceThread,name);
		clientThreadGroup = group;
		clientRunnable = runnable;
		clientThreadClass = threadClass;
	}

	// will be called by service
	protected Class getThreadClass() { return clientThreadClass; }
	protected ThreadGroup getGroup()
	{ return clientThreadGroup; }
	protected Runnable getTarget()
	{ return clientRunnable; }
	/**
	 * Set only when construction succeeds. getClientThread returns null after a failure, so check
	 * the exception first.
	 */
	protected void addClientThread(Thread thread)
	{ clientThread = thread; }

	// will be called by client
	protected Thread getClientThread()
	{ return clientThread; }
}
