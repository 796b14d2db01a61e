package com.melnetix.tongServer.manager.loader;

import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;
import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;
import com.melnetix.tongServer.manager.thread.KernelThreadManager;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerWrapper;
import com.melnetix.tongServer.service.ServiceMessageMailbox;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * Services are loaded on the caller's thread. Each request goes through this manager's thread,
 * which checks dependencies and wakes the caller.
 */
public class KernelLoaderManager extends KernelManager
{
	//one and only loader manager singleton
	private static KernelLoaderManager singleton = null;

	//each service runs in its own thread
	private static ThreadGroup serviceThreadGroup = null;

	//the naming context service that the loader finds the managers in
	protected static Context context = null;

	//load status of each service, keyed by service name
	private static Hashtable loadStatusHash = null;



	public String getName()
	{
		return "Loader Manager";
	}


	public void registerNamingContext(Context ctx)
	{

		// Only one registration is allowed; a second throws ManagerError.
		if(context != null){
			throw new ManagerError("Naming context already registed");
		}
		context = ctx;
	}


	/**
	 * Throws an error if more than one loader is created.
	 */
	public KernelLoaderManager()
	{
		// A second instance throws. The static thread group and status table are created once,
		// here.
		if(singleton != null)
		{
			throw new ManagerError("Cannot create more than one Loader manager");
		}
		singleton = this;
		serviceThreadGroup = new ThreadGroup("Services");
		loadStatusHash = new Hashtable();
	}




	/**
	 * Handles one request per call. The first pass builds a Loader, which may load missing
	 * dependencies. A request is cleared only when every dependency has finished init().
	 */
	protected void serviceWorkRequest()
	{
		WorkRequest wr = (WorkRequest) popWorkRequest();

		try
		{
			ServiceManager sm = wr.getServiceManager();
			Loader loader = wr.getLoader();
			//if no loader, this is the first time
			//setup a loader
			if(loader == null)
			{
				loader = new Loader(sm,wr.getDependencyList());
				wr.setLoader(loader);
				loader.resolveDependancies();
			}
			//now either return to the calling routine
			//or wait your turn again
			if(!loader.isWaitingOnDependancies())
			{
				wr.setClearToLoad();
			}
		}
		catch(Exception e)
		{
			wr.setException(e);
		}
		// Always resumes the caller, even on failure or when not yet clear, so the caller can
		// rethrow or re-queue.
		wr.resumeServiceThread();
	}





	/**
	 * Needs a no-argument constructor. Any failure to instantiate, or a result that is not a
	 * ServiceManager, becomes LoadException.
	 */
	protected static ServiceManager resolveServiceManagerClass(Class loadClass)
		throws LoadException
	{
		Object o = null;
		try
		{
			o = loadClass.newInstance();
		}
		catch(Exception e)
		{
			throw new LoadException(e);
		}
		if(!(o instanceof ServiceManager))
		{
			throw new LoadException(loadClass.getName()+
									" is not an implementation of "+
									ServiceManager.class.getName());
		}
		return (ServiceManager) o;
	}








	protected static ServiceManager resolveServiceHandle(ServiceHandle sh)
		throws LoadException
	{
		if(context == null)
		{
			throw new LoadException("JNDI has yet to be registered with "+
									KernelLoaderManager.class.getName());
		}
		String managerClassName = new String("java://service/"+
											 sh+"/serviceManagerClassName");
		Object object = null;
		try
		{
			object = context.lookup(managerClassName);
		}
		catch(NamingException ne)
		{
			throw new LoadException(ne);
		}
		if(!(object instanceof String))
		{
			throw new LoadException("JNDI said that "+managerClassName+" was a "+
									object.getClass().getName()+", not a java.lang.String");
		}


		Class loadedManagerClass = null;

		try
		{
			// A fresh loader per lookup. initialize=true runs the class's static initializers
			// here.
			KernelClassLoader classLoader = new KernelClassLoader();
			loadedManagerClass = Class.forName((String) object, true, classLoader);
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new LoadException(cnfe);
		}
		return resolveServiceManagerClass(loadedManagerClass);
	}





	private WorkRequest registerLoaderRequest(Thread serviceThread,
											  ServiceManager sm,
											  DependencyCheckList dcl)
	{
		WorkRequest wr = new WorkRequest(serviceThread,sm,dcl);
		putWorkRequestOnQueue(wr);
		return wr;
	}



	/**
	 * Resets done first so the caller's next waitOnWork blocks until the next pass.
	 */
	private void reRegisterWaitRequest(WorkRequest wr)
	{
		wr.resetWorkPending();
		putWorkRequestOnQueue(wr);
	}



	/**
	 * This call just looks up the service name in the JNDI repository
	 * and uses the java class designated therein as the
	 * name of the  manager whose class you should load.
	 */
	public static void loadService(ServiceHandle handle)
		throws ManagerException
	{
		// A null path starts a new dependency chain with this service at its root.
		loadService(handle,null);
	}



	/**
	 * This call uses a already-resolved service to start the service up
	 * rather than using JNDI as an indirection.
	 */
	public static ServiceMessageMailbox loadService(Class serviceManagerClass)
		throws ManagerException
	{
		return loadService(resolveServiceManagerClass(serviceManagerClass),null);
	}




	/**
	 * This call uses a already-resolved service to start the service up
	 * rather than using JNDI as an indirection.
	 */
	private static ServiceMessageMailbox loadService(ServiceManager sm)
		throws ManagerException
	{
		return loadService(sm,null);
	}


	/**
	 * Shutdown all running services.
	 */
	public static void shutdownAllServices()
		throws ManagerException{
		if(singleton == null)
		{
			throw new ManagerException("Loader not initialized.");
		}
		// Keys are service names; each shutdown is logged at INFO level.
		for(Enumeration en = loadStatusHash.keys();
			en.hasMoreElements();
			){
			String key = (String) en.nextElement();
			KernelLoggerManager.write(KernelLoggerManager.INFO,
									  "Service "+key+" shutting down.");
			// A service whose dependencies were never resolved has no mailbox to shut down.
			ServiceMessageMailbox mailbox = ((LoadStatus) loadStatusHash.get(key)).getMailbox();
			if (mailbox != null)
				ServiceManagerWrapper.shutdown(mailbox);
		}
	}






	protected static ServiceMessageMailbox loadService(ServiceHandle handle,
													   DependencyCheckList prevdcl)
		throws ManagerException
	{
		if(singleton == null)
		{
			throw new ManagerException("Loader not initialized.");
		}

		ServiceManager sm = resolveServiceHandle(handle);
		return loadService(sm,prevdcl);
	}




	/**
	 * Blocks the caller until all dependencies are past init(). Then it registers status, runs
	 * init(), starts the service thread and marks it running.
	 */
	protected static ServiceMessageMailbox loadService(ServiceManager sm,
													   DependencyCheckList prevdcl)
		throws ManagerException
	{
		if(singleton == null)
		{
			throw new ManagerException("Loader not initialized.");
		}
		String serviceName = null;
		try
		{
			serviceName = sm.getHandle().getName();
		}
		catch(Exception e)
		{
			throw new ManagerException("Service "+sm.getClass().getName()+
									   " failed to return a name.",e);
		}
		KernelLoggerManager.write(KernelLoggerManager.INFO,"Loading service "+serviceName);
		Thread serviceLoadingThread = Thread.currentThread();
		// The manager interrupts this thread when it has handled the request.
		WorkRequest wr = singleton.registerLoaderRequest(serviceLoadingThread,sm,prevdcl);
		try
		{
			boolean firstLoadAttempt = true;
			do
			{
				// Each round trip re-queues the same request until it is cleared; there is no
				// retry limit.
				wr.waitOnWork();//waits until the loader manager has handled the request
				if(wr.isServiceLoadable())
				{
					break;
				}
				if(firstLoadAttempt)
				{
					firstLoadAttempt = false;
				}
				singleton.reRegisterWaitRequest(wr);
			}while(true);
		}
		catch(Exception e)
		{
			// Exceptions stored by the manager, such as a dependency loop, surface here; other
			// types are wrapped.
			if(e instanceof ManagerException)
			{
				throw (ManagerException) e;
			}
			else
			{
				throw new ManagerException(e);
			}
		}
		ServiceManagerWrapper smw = new ServiceManagerWrapper(sm);
		ServiceMessageMailbox smm = new ServiceMessageMailbox(smw);
		LoadStatus ls = new LoadStatus(smm,serviceName);
		// Throws if the name is already loaded and not shut down. A placeholder or shut-down entry
		// is replaced.
		registerLoadStatus(ls);
		//now we can load this service
		ThreadGroup tg = new ThreadGroup(serviceThreadGroup,serviceName);
		Thread servicesThread = KernelThreadManager.getThread(tg,smw,serviceName);
		try
		{

			// init() runs on the calling thread before the service thread starts. If either fails,
			// the status stays registered but never becomes running, and is marked shut down so
			// that services depending on it fail to load.
			smw.init(smm);
			servicesThread.start();
		}
		catch(Exception e)
		{
			ServiceManagerWrapper.shutdown(smm);
			throw new ManagerException(e);
		}
		ls.setStatusToRunning();
		KernelLoggerManager.write(KernelLoggerManager.INFO,serviceName+" loaded");
		return smm;
	}



	/**
	 * Synchronized on the class. Unknown names get a placeholder without a mailbox, so they read
	 * as not loaded.
	 */
	protected static synchronized LoadStatus getServiceLoadStatus(ServiceHandle handle)
		throws LoadException
	{
		String serviceName = handle.getName();
		LoadStatus ls = (LoadStatus) loadStatusHash.get(serviceName);
		if(ls == null)
		{
			//register a placeholder status for a service not seen yet
			ls = new LoadStatus(serviceName);
			registerLoadStatus(ls);
		}
		return ls;
	}







	private static synchronized void registerLoadStatus(LoadStatus ls)
		throws LoadException
	{
		String serviceName = ls.getServiceName();
		LoadStatus oldStatus = (LoadStatus) loadStatusHash.get(serviceName);
		if(oldStatus != null && oldStatus.isLoaded() && ! oldStatus.isShutdown())
		{
			throw new LoadException("Service "+serviceName+" has already been loaded and is not shutdown.");
		}
		loadStatusHash.put(serviceName,ls);
	}

}
