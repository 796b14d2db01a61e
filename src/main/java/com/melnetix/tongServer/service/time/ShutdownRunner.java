package com.melnetix.tongServer.service.time;

/**
 * Package-private runnable that marks a <code>TimeManager</code>
 * as shut down.
 */
class ShutdownRunner implements Runnable {
	
    private TimeManager manager = null;

    protected ShutdownRunner(TimeManager manager) {
        super();
        this.manager = manager;
    }
	
    /**
     * Registered with the mailbox by TimeManager.init; it only delegates to the manager.
     */
    public void run() {
        manager.markAsShutdown();
    }
}
