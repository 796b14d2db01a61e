/*
 * Supplies scheduler services to the server. init creates and starts one DefaultTimeScheduler and
 * keeps it in a static field, which getTimeScheduler then exposes to any code. generateService
 * returns a SchedulerClientServiceImpl only when the requested class is SchedulerClientService and
 * a client identity is given. Each service is numbered from a counter shared across all manager
 * instances. Passivating, activating and listing services always throw ServiceException. The
 * manager declares no dependencies, and run does nothing.
 */
package com.melnetix.scheduler.service;

import com.melnetix.scheduler.DefaultTimeScheduler;
import com.melnetix.scheduler.TimeScheduler;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

public class SchedulerServiceManager implements ServiceManager
{
  private ServiceHandle serviceHandle = null;
  private static int seedId = 0;
  /**
   * Synchronized on the class so that concurrent callers never get the same id. The first key gets
   * 1, the second 2, and so on, counting across every manager instance.
   */
  private synchronized static ServiceKey getNextServiceKey()
  {
    seedId++;
    // A local subclass of ServiceKey lets this static method set the inherited id field.
    class SchedulerServiceKey extends ServiceKey
    {
      protected SchedulerServiceKey(int keyId)
      {
        id = keyId;
      }
    }

    return new SchedulerServiceKey(seedId);
  }
  //
  // TimeScheduler
  //
  private static DefaultTimeScheduler timeScheduler;

  public SchedulerServiceManager()
  {
    serviceHandle = new ServiceHandle("SchedulerServiceManager", this);
  }

  public ServiceHandle getHandle()
  {
    return serviceHandle;
  }

  public ServiceHandle[] getDependencies()
  {
    return null;
  }

  public void init(ServiceMessageMailbox mailbox)
    throws ServiceManagerException
  {
    // Each init replaces the static scheduler, and getTimeScheduler returns null until init has
    // run.
    timeScheduler = new DefaultTimeScheduler();
    timeScheduler.initialize();
    try {
      // initialize runs before start. Any exception from start is wrapped in
      // ServiceManagerException, so the manager's init fails as a whole.
      timeScheduler.start();
    }
    catch (Exception e) {
      throw new ServiceManagerException("Scheduler service cannot init.", e);
    }
  }

  public void run()
  {
  }

  public Service generateService(Class serviceClass, ClientIdentity cid)
    throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException
  {
    // A null identity is rejected before the class check, so even a supported class fails without
    // one.
    if (cid == null)
      throw new ServiceNotAvailableException("Client Identity required",
                                             serviceClass);

    // Compares class names rather than Class objects. The SchedulerClientService Class is looked
    // up on the first call and then cached in schedulerClientServiceClass.
    if (serviceClass.getName().equals((schedulerClientServiceClass == null ?
        (schedulerClientServiceClass =
         classForName("com.melnetix.scheduler.service.SchedulerClientService")) :
        schedulerClientServiceClass).
        getName())) {
      return new SchedulerClientServiceImpl(cid, getNextServiceKey());
    }
    else
      throw new ServiceNotImplementedException(serviceClass);
  }

  public ServiceKey passivateService(Service service)
    throws ServiceException
  {
    throw new ServiceException("SchedulerServiceManager does not implement "+
                               "passivateService");
  }

  public Service activateService(ServiceKey key)
    throws ServiceException
  {
    throw new ServiceException("SchedulerServiceManager does not implement "+
                               "activateService");
  }

  public Service[] getActiveServices(Selector selector)
    throws ServiceException
  {
    throw new ServiceException("SchedulerServiceManager does not implement "+
                               "getActiveServices");
  }

  public static TimeScheduler getTimeScheduler() {
    return timeScheduler;
  }

  static Class schedulerClientServiceClass;

  /**
   * Turns a missing class into the unchecked NoClassDefFoundError, so callers need not handle
   * ClassNotFoundException.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
