package com.melnetix.tongServer.service.socket;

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

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The SocketManager is an essential element
 * of any container.  The SocketManager
 * is is responsible for maintaining accounting
 * over the SocketClientService instances generated
 * by the SocketManager during its
 * run time.  The SocketManager object is also 
 * a ServiceManager, which means it is designed 
 * to expose, or bind into the container name-
 * space, the SocketManager interface
 * for clients to acquire access to the socket features of the container.
 **/
public class SocketManager implements ServiceManager {

  // The handle to the SocketManager implementation.
  private ServiceHandle serviceHandle = null;

  // The Enumeration of Active SocketService instances.
  private Hashtable activePool = null;

  // The Enumeration of Passive SocketService instances.
  private Hashtable passivePool = null;

  // The ServiceKey seeed.
  private static int seedId = 0;

  // Used to generate the Service Instance Key.
  // Declared static to persist across generateService calls.
  private static synchronized ServiceKey getNextSIKey() {
    // the Service Instance Key Implementation for this.
    class SocketSIKey extends ServiceKey {
      protected SocketSIKey(int k) { id = k; }
    }
    // This counter is separate from the LoggerManager one, so both managers hand out ids starting
    // at 1.
    return new SocketSIKey(++seedId);
  }


  /**
    * Construct the manager, and use the
    * object reference as the identity.
    **/
  public SocketManager() {
    activePool  = new Hashtable();
    passivePool = new Hashtable();
    // The name "SocketManager" also appears in passivateService error messages.
    serviceHandle = new ServiceHandle("SocketManager",this);
  }

  // See ServiceManager.
  // The Handle.
  public ServiceHandle getHandle() {
    return serviceHandle;
  }

  // See ServiceManager.
  // The Dependencies, (none).
  public ServiceHandle[] getDependencies() {
    // Returns null rather than an empty array when there are no dependencies; callers must accept
    // null.
    return null;
  }

  /**
   * See ServiceManager.
   * Initilize.
  **/
  public void init(ServiceMessageMailbox smm) 
  throws ServiceManagerException { 
    // no-op
  }

  /** 
   * See ServiceMessageSender.
  **/
  public void run() { 
    // no-op
  }


  // See ServiceManager.
  // Generate a new SocketService implementation.
  public Service generateService( Class serviceInterface  , 
                                  ClientIdentity id       )
  throws ServiceManagerException, 
         ServiceNotAvailableException,
         ServiceNotImplementedException {
    
    // Checked before the interface match, so a null identity is refused for any interface.
    if(id==null) {
      throw new ServiceNotAvailableException("Client Identity required",serviceInterface);
    }

    // Evaluate the request, seek a match.
    if(serviceInterface.getName().equals(SocketClientService.class.getName())) {
      SocketClientService scs = null;
      try {
        // Registration comes after init, so if init throws, the service is never pooled, though
        // its id is spent.
        scs = new SocketClientServiceImpl(id,getNextSIKey());
        ((SocketClientServiceImpl)scs).init();
        activePool.put(scs.getKey(),scs);
      } catch(ServiceException se) {
        throw new ServiceManagerException(se);
      }
      return scs;
    }
    throw new ServiceNotImplementedException(serviceInterface);
  }


  // See ServiceManager.
  public ServiceKey passivateService(Service service)
  throws ServiceException {
    // See if we have a SocketClientService.
    if(!(service instanceof SocketClientService)) {
      // Unlike generateService, failures here are plain ServiceException, not
      // ServiceManagerException.
      throw new ServiceException(serviceHandle.getName()+" can not passivate "+service.getClass().getName()+", only SocketClientService");
    }
    ServiceKey sik = service.getKey();
    SocketClientService scs = (SocketClientService)service;
    // A key sits in only one pool at a time; passivation moves it from active to passive.
    if(activePool.containsKey(sik)) {
      activePool.remove(sik);
      // Stores the object passed in under the key it reports.
      passivePool.put(sik,scs);
    } else if(passivePool.containsKey(sik)) {
      // Separate messages distinguish a repeated passivation from a key this manager does not
      // hold.
      throw new ServiceException("Socket Client Service "+sik.toString()+" has already been passivated.");
    } else {
      throw new ServiceException("Socket Client Service "+sik.toString()+", although obviously it exists, is not registered with the Socket Manager.");
    }
    return sik;
  }


  // See ServiceManager.
  public Service activateService(ServiceKey servicekey)
  throws ServiceException {
    Service service = null;
    if(passivePool.containsKey(servicekey)) {
      // The cast always holds because only SocketClientService objects enter the pools.
      service = (SocketClientService)passivePool.get(servicekey);
      passivePool.remove(servicekey);
      activePool.put(servicekey,service);
    } else if(activePool.containsKey(servicekey)) {
      // Activating an already active key is refused rather than ignored.
      throw new ServiceException("Socket Client Service "+servicekey.toString()+" has already been activated.");
    } else {
      throw new ServiceException("Socket Client Service "+servicekey.toString()+", although obviously it exists, is not registered with the Socket Manager.");
    }
    return service;
  }


  // See ServiceManager.
  public Service[] getActiveServices(Selector selector)
  throws ServiceException {
    Enumeration activeServices = activePool.elements();
    Vector s = new Vector();
    while(activeServices.hasMoreElements()) {
      SocketClientService scs = (SocketClientService)activeServices.nextElement();
      // A null selector accepts every active service.
      if(selector==null || selector.isAMatch(scs)) s.addElement(scs);
    }
    Service[] array = new Service[s.size()];
    // Returns a copy; an empty pool gives a zero-length array, never null, and the order is
    // unspecified.
    s.copyInto(array);
    return array;
  }


}
