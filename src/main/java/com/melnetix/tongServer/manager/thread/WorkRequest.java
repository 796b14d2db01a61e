/*
 * Gives each queued request a name: the thread name or group name to create.
 */
package com.melnetix.tongServer.manager.thread;

import com.melnetix.tongServer.manager.WorkRequestBase;

class WorkRequest extends WorkRequestBase {

	private String name = null;

	protected WorkRequest(Thread serviceThread, String name) {
		super(serviceThread);
		this.name = name;
	}

	protected String getName()
	{ return name; }
}
