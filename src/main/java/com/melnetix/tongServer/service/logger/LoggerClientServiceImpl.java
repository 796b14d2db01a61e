package com.melnetix.tongServer.service.logger;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

/**
 *
 * LoggerClientService Implementation .
 * This class implements the LoggerClientService interface.
**/
public class LoggerClientServiceImpl implements LoggerClientService {

  // Reference to this objects Identity.
  private ClientIdentity cid = null;

  // This object service instance key.
  private ServiceKey key = null;

  // Refernce to the internal Logger.
  private Logger centralLogger = null;

  // Refernce to the KernelLogChannel, wrapping the Kernel Logger "console".
  private LogChannel kernelLogChannel = null;

  // Only the LoggerManager should be constructing these
  // services, hence the protected constructor.
  protected LoggerClientServiceImpl( ClientIdentity id , 
                                    ServiceKey sik   ,
                                    LogChannel kernelChannel ) {

    // Save the Client Identity.
    cid = id;

    // Save the Service Instance Key.
    key = sik;
 
    // Save the kernel log channel.
    kernelLogChannel = kernelChannel;

    // Get the CentralLogger.
    centralLogger = Logger.getCentralLogger(); 

  }


  public void init() 
  throws ServiceException {
    // no-op
  }

  public void release() 
  throws ServiceException {
  }


/*
 * Interface: LoggerClientService
*/

   /**
   * Get a log channel by name.
   *
   */
  public LogChannel getChannel(String name) 
  throws ServiceException, ServiceNoLongerAvailableException {

    // A null name skips the kernel test and is handed to the central logger unchanged.
    LogChannel channel = null;

    // Is this the KernelLogChannel.
    if((name!=null) && name.equalsIgnoreCase("kernel")) {
		// Any letter case of "kernel" selects the channel supplied by the manager, even when no
		// central logger exists.
		channel = kernelLogChannel;
	} else {
		// If the internal logging facility hasen't been initiated before.
 		if(centralLogger==null) {
			 // The central logger is read only once, in the constructor, so an instance built
			 // while it was null fails here for every non-kernel name.
			 throw new ServiceException("Central Logger facility never initiated");
		}
		// The channel either exists or it doesn't.
		channel = centralLogger.getChannel(name);
        }
	
                return channel;

  }


  // See ClientService.
  public ClientIdentity getClientIdentity() 
  throws ServiceException {
    return cid;
  }

  // See ClientService.
  public ServiceKey getKey()
  throws ServiceException {
    return key;
  }

}
