/*
 * Creates threads and thread groups for callers by passing work requests through the manager's
 * queue, so that creation happens on the manager's own thread. The static getThread and
 * getThreadGroup methods run on the caller: they register a request on the singleton, then block
 * in waitOnWork. serviceWorkRequest pops each request, builds the object, records it or the
 * exception on the request, and resumes the waiting caller. The constructor must have run before
 * any static method is called, because every static path goes through the singleton.
 */
package com.melnetix.tongServer.manager.thread;

import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;
import com.melnetix.tongServer.manager.ManagerException;

import java.lang.reflect.Constructor;

public class KernelThreadManager extends KernelManager {
	/**
	 * Set once by the constructor; every static entry point queues its requests on this instance.
	 */
	private static KernelThreadManager singleton = null;
	/**
	 * Used as the group for new threads and the parent for new groups whenever the caller passes
	 * null.
	 */
	private ThreadGroup clientThreadGroup = null;

	public KernelThreadManager() {
		// defend the singular nature of the singlton
		if ( singleton != null ) {
			throw new ManagerError("Cannot create more than one Thread manager");
		} else {
			clientThreadGroup = new ThreadGroup("Client Thread Group");
			singleton = this;
		}
	}

	public String getName()
	{ return "Thread Manager"; }

	/**
	 * @see KernelManager
	 */
	protected void serviceWorkRequest() {
		// Only the two request types are expected on this queue; anything that is not a
		// ThreadWorkRequest is cast to ThreadGroupWorkRequest.
		WorkRequest w = (WorkRequest)popWorkRequest();
		if ( w instanceof ThreadWorkRequest ) serviceThreadWorkRequest((ThreadWorkRequest)w);
		else serviceThreadGroupWorkRequest((ThreadGroupWorkRequest)w);
	}

	protected void serviceThreadGroupWorkRequest(
		ThreadGroupWorkRequest workRequest
	) {
		// Failures are stored on the request instead of thrown, so the service loop keeps going
		// and the caller sees the error after waking.
		try {
			ThreadGroup parentThreadGroup = workRequest.getParent();
			String name = workRequest.getName();
			ThreadGroup threadGroup =
				new ThreadGroup(parentThreadGroup,name);
			workRequest.addClientThreadGroup(threadGroup);
		}
		catch ( Exception ex ) {
			workRequest.setException(ex);
		}
		// Runs whether or not creation succeeded; without it the caller blocked in waitOnWork
		// would never return.
		workRequest.resumeServiceThread();
	}

	protected void serviceThreadWorkRequest(ThreadWorkRequest workRequest) {
		try {
			Class clientThreadClass = workRequest.getThreadClass();
			Constructor threadConstructor = null;
			Class[] paramTypes = new Class[3];
			Object[] args = new Object[3];
			// The looked-up constructor must take exactly (ThreadGroup, Runnable, String); the
			// class objects are resolved on first use and cached in the static fields.
			paramTypes[0] = (classThreadGroup == null) ? (classThreadGroup = classFor("java.lang.ThreadGroup")) : classThreadGroup;
			paramTypes[1] = (classRunnable == null) ? (classRunnable = classFor("java.lang.Runnable")) : classRunnable;
			paramTypes[2] = (classString == null) ? (classString = classFor("java.lang.String")) : classString;
			args[0] = workRequest.getGroup();
			args[1] = workRequest.getTarget();
			args[2] = workRequest.getName();
			try {
				// getConstructor finds only public constructors, so a thread class whose matching
				// constructor is not public ends up in the NoSuchMethodException branch.
				threadConstructor = clientThreadClass.getConstructor(paramTypes);
				Thread thread = (Thread)threadConstructor.newInstance(args);
				workRequest.addClientThread(thread);
			} catch ( NoSuchMethodException ex ) {
				workRequest.setException(new ManagerException("Constructor "+clientThreadClass.getName()+"("+paramTypes[0].getName()+", "+paramTypes[1].getName()+", "+paramTypes[2].getName()+") does not exist.", ex));
			}
		}
		catch ( Exception ex ) {
			workRequest.setException(ex);
		}
		workRequest.resumeServiceThread();
	}

	private ThreadWorkRequest registerThreadRequest(
		Thread serviceThread,
		ThreadGroup group,
		Runnable target,
		String name,
		Class threadClass
	) {
		// A null name is built from the group's current active thread count, e.g. a group holding
		// 3 live threads gives "thread#3"; since the count is an estimate, two requests can get
		// the same name.
		if ( group == null ) group = clientThreadGroup;
		if ( name == null )
			name = new String("thread#"+group.activeCount());
		ThreadWorkRequest workRequest =
			new ThreadWorkRequest(serviceThread,group,target,name,threadClass);
		this.putWorkRequestOnQueue(workRequest);
		return workRequest;
	}

	private ThreadGroupWorkRequest registerThreadGroupRequest(
		Thread serviceThread,
		ThreadGroup parent,
		String name
	) {
		if ( parent == null ) parent = clientThreadGroup;
		// Same naming rule for groups, using the parent's active subgroup count, e.g. "group#0"
		// for a parent with no subgroups.
		if ( name == null )
			name = new String("group#"+parent.activeGroupCount());
		ThreadGroupWorkRequest workRequest =
			new ThreadGroupWorkRequest(serviceThread,parent,name);
		this.putWorkRequestOnQueue(workRequest);
		return workRequest;
	}

	/**
	 * Creates a thread of the given class, which must extend
	 * java.lang.Thread, through the manager's work queue and waits
	 * for the result.
	 */
	public static Thread getThread(
		ThreadGroup group,
		Runnable target,
		String name,
		Class threadClass
	) throws ManagerException {
		// Walks up the superclass chain comparing names; a subclass of Thread reaches
		// java.lang.Thread and passes, while a Runnable-only class climbs to Object, then null,
		// and is rejected.
		boolean isThread = false;
		Class cls = threadClass;
		while (cls!=null) {
			if (cls.getName().equals("java.lang.Thread")) {
				isThread = true;
				break;
			}
			else {
				cls = cls.getSuperclass();
			}
		}
		if (!isThread) throw new ManagerException(threadClass.getName()+" is not an extention of java.lang.Thread");
		Thread serviceThread = Thread.currentThread();
		ThreadWorkRequest workRequest = singleton.registerThreadRequest(
			serviceThread,group,target,name, threadClass);
		// Blocks the calling thread until the manager resumes it; anything thrown comes back as a
		// ManagerException, with other exception types wrapped.
		try { workRequest.waitOnWork(); }
		catch ( Exception ex ) {
			if ( ex instanceof ManagerException ) throw (ManagerException)ex;
			else throw new ManagerException(ex);
		}
		return workRequest.getClientThread();
	}

	public static Thread getThread(
		ThreadGroup group,
		Runnable target,
		String name
	) throws ManagerException {
		Thread serviceThread = Thread.currentThread();
		// No superclass check is needed here because the class passed is java.lang.Thread itself.
		ThreadWorkRequest workRequest = singleton.registerThreadRequest(
			serviceThread,group,target,name,
			(classThread == null) ? (classThread = classFor("java.lang.Thread")) : classThread);
		try { workRequest.waitOnWork(); }
		catch ( Exception ex ) {
			if ( ex instanceof ManagerException ) throw (ManagerException)ex;
			else throw new ManagerException(ex);
		}
		return workRequest.getClientThread();
	}

	public static ThreadGroup getThreadGroup(
		String name,
		ThreadGroup parent
	) throws ManagerException {
		// The public method takes the name first and the parent second, the reverse of
		// registerThreadGroupRequest.
		Thread serviceThread = Thread.currentThread();
		ThreadGroupWorkRequest workRequest =
			singleton.registerThreadGroupRequest(serviceThread,parent,name);
		try { workRequest.waitOnWork(); }
		catch ( Exception ex ) {
			if ( ex instanceof ManagerException ) throw (ManagerException)ex;
			else throw new ManagerException(ex);
		}
		return workRequest.getClientThreadGroup();
	}

	/**
	 * Lazily resolved class objects
	 */
	static Class classThreadGroup;
	static Class classRunnable;
	static Class classString;
	static Class classThread;
	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lazy
	 * lookups inside expressions need no try blocks.
	 */
	static Class classFor(String name) {
		try { return Class.forName(name); }
		catch ( ClassNotFoundException cnfe )
		{ throw new NoClassDefFoundError(cnfe.getMessage()); }
	}

}
