package com.melnetix.servlet.service;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @description ServletServiceManager is a Service factory and manager for the active and passive pools
 *              of service instances.
 */
public class ServletServiceManager implements ServiceManager
{
   // Information about the service
   private ServiceHandle serviceHandle = null;

   // The pool of active client services
   private Hashtable activePool = null;

   // The pool of passive client services
   private Hashtable passivePool = null;

   private static int seedId = 0;
   /**
    * Synchronized so concurrent callers never get the same id. Ids start at 1: the first call
    * yields a key with id 1, the next 2.
    */
   static private synchronized ServiceKey getNextServiceKey() {
      seedId++;
      // The local subclass exists only to set the inherited id field through a constructor.
      class ServletServiceKey extends ServiceKey {
         protected ServletServiceKey(int keyId) {
            id = keyId;
         }
      };
      return new ServletServiceKey(seedId);
   }

   /**
    * ServletServiceManager c'tor
    */
   public ServletServiceManager()
   {
      activePool = new Hashtable();
      passivePool = new Hashtable();
      serviceHandle = new ServiceHandle("ServletServiceManager", this);
   }

   /**
    * @return the service handle
    */
   public ServiceHandle getHandle()
   {
      return( serviceHandle );
   }

   /**
    * @return null -- no service dependencies
    */
   public ServiceHandle[] getDependencies()
   {
      return(null);
   }

   /**
    * Implementation of ServiceManager interface method.
    * @param mailbox is the mailbox used for all communication to this service manager. this implementation
    *        of init creates and starts the servlet container and registers a "shutdown" runner which
    *        stops it on server shutdown.
    */
   public void init(final ServiceMessageMailbox mailbox)
   {
       logChannel = com.pelbevia.logging.Logger.getCentralLogger().getChannel("Tongserver");

       // The container is static and shared by all managers, and the shutdown runner looks it up
       // at shutdown. A second init replaces it, and only the last one created is stopped.
       servletContainer = new com.melnetix.servlet.ServletContainer();
       servletContainer.init();
       servletContainer.start();

       // This runnable is designed to stop all servlets and perform a clean shutdown of the servlet container.
       mailbox.registerShutdownRunner( new Thread("Servlet container shutdown")
                                       {
                                          public void run()
                                          {
                                              ServletServiceManager.getServletContainer().stop();
                                          }
                                       }
                                     );
   }

   /**
    * This implementation of the ServiceManager run method is blank.
    */
   public void run()
   {
   }

   /**
    * This implementation of ServiceManager.generateService only returns services which are of the
    * com.melnetix.servlet.service.ServletClientService type.
    * @param serviceClass one of the following communication service:
    *        com.melnetix.servlet.service.ServletClientService
    */
   public Service generateService( Class serviceClass, ClientIdentity clientIdentity )
   throws ServiceManagerException, ServiceNotAvailableException, ServiceNoLongerAvailableException, ServiceNotImplementedException
   {
      // A null identity is rejected before any key is taken from the counter.
      if( clientIdentity == null ) {
         throw new ServiceManagerException("ServletServiceManager.generateService clientIdentity is null.");
      }
      // Only the exact interface name matches. An implementing class or subinterface passed here
      // gets ServiceNotImplementedException.
      if( serviceClass.getName().equals( "com.melnetix.servlet.service.ServletClientService" ) ) {
         ServletClientServiceImpl service = new ServletClientServiceImpl(clientIdentity, getNextServiceKey());
         try {
            // New services always start in the active pool, where passivateService expects them.
            activePool.put( service.getKey(), service );
         } catch( ServiceException e ) {
            throw new ServiceManagerException(e);
         }
         return( service );
      }
      throw new ServiceNotImplementedException( serviceClass );
   }

   /**
    * @param service an instance of a ServletClientService
    * @return the key of the passivated service
    */
   public ServiceKey passivateService(Service service) throws ServiceException
   {
      if( !(service instanceof ServletClientService) ) {
         throw new ServiceException("ServletServiceManager cannot passivate " +
                                    service.getClass().getName() +
                                    ", only ServletClientService");
      }
   	  ServiceKey key = service.getKey();
      ServletClientService clientService = (ServletClientService)service;
      // A key sits in at most one pool. The branches tell apart an active key, one already
      // passivated, and one never issued by this manager.
      if( activePool.containsKey( key ) ) {
         activePool.remove( key );
         passivePool.put( key, clientService );
         return( key );
      } else if( passivePool.containsKey( key ) ) {
         throw( new ServiceException("ServletClientService " + key.toString() + " has already " +
                                     "been passivated.")
              );
      } else {
         throw( new ServiceException("ServletClientService " + key.toString() + " is not registered " +
                                     "with the ServletServiceManager.")
              );
      }
   }

   /**
    * @param key the key of the service to activate
    * @return the activated service
    * @throws ServiceException if the given key is not the key of a passivated service
    */
   public Service activateService(ServiceKey key) throws ServiceException, ServiceNoLongerAvailableException
   {
      // This mirrors passivateService: the key moves from passive to active, and a key that is
      // already active or unknown is refused.
      if( passivePool.containsKey( key ) ) {
         ServletClientService service = (ServletClientService)passivePool.get( key );
         passivePool.remove( key );
         activePool.put( key, service );
         return( service );
      } else if( activePool.containsKey( key ) ) {
         throw( new ServiceException("ServletClientService " + key.toString() + " has already " +
                                     "been activated.")
              );
      } else {
         throw( new ServiceException("ServletClientService " + key.toString() + " is not registered " +
                                     "with the ServletServiceManager.")
              );
      }
   }

   /**
    * @param selector retrive a list of matching client services
    * @returns a list of matching client services based on the selector
    */
   public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException
   {
      Enumeration enumeration = activePool.elements();
      Vector matches = new Vector();
      while( enumeration.hasMoreElements() ) {
         ServletClientService service = (ServletClientService)enumeration.nextElement();
         // A null selector matches every active service. Passive services are never returned.
         if( selector == null || selector.isAMatch( service ) ) {
            matches.addElement(service);
         }
      }
      
      // Returns an empty array, not null, when nothing matches.
      Service[] returnArry = new Service[matches.size()];
      matches.copyInto(returnArry);
      return returnArry;
   }

   private static long maxMemoryUsage = 0;
   private static com.pelbevia.logging.LogChannel logChannel;
   private static com.melnetix.servlet.ServletContainer servletContainer;

   public static com.melnetix.servlet.ServletContainer getServletContainer() {
      return servletContainer;
   }

   public static long getMaxMemoryUsage() {
      return(maxMemoryUsage);
   }

   public static void setMaxMemoryUsage(long usage) {
      // Keeps only the highest value seen. Reporting 100 and then 80 leaves 100, until
      // resetMaxMemoryUsage sets it back to 0.
      if (maxMemoryUsage < usage) {
         maxMemoryUsage = usage;
      }
   }

   public static void resetMaxMemoryUsage() {
      maxMemoryUsage = 0;
   }

   public static long currentMemoryUsage(boolean runGc) {
      Runtime runtime = Runtime.getRuntime();

      if (runGc) {
         runtime.gc();
      }
      // Used heap is total minus free; with 512 MB total and 200 MB free, this gives 312 MB.
      // Requesting gc first can leave collectable garbage out of the figure.
      return(runtime.totalMemory() - runtime.freeMemory());
   }

    /**
     * Writes to standard error, and also to the log at level 3 once init has set the channel.
     */
    static private void fatalErr(String msg) {
    System.err.println(msg);
    System.err.println("Exiting the server.");
    if (logChannel != null) {
        logChannel.write(3, msg);
        logChannel.write(3, "Exiting the server.");
    }
   }
}
