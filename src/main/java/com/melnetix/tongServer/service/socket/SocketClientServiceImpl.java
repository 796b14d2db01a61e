package com.melnetix.tongServer.service.socket;

import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.manager.ManagerException;
import com.melnetix.tongServer.manager.socket.KernelSocketManager;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *
 * SocketClientService Implementation .
 * This class implements the SocketClientService interface.
**/
public class SocketClientServiceImpl implements SocketClientService {

  // Reference to this objects Identity.
  private ClientIdentity cid = null;

  // This object service instance key.
  private ServiceKey key = null;

  // Only the SocketManager should be constructing these
  // services, hence the protected constructor.
  protected SocketClientServiceImpl( ClientIdentity id , 
                                  ServiceKey sik   ) {

    // Save the Client Identity.
    cid = id;

    // Save the Service Instance Key.
    key = sik;
  
  }

  /**
   * Called by SocketManager before the service is put in the active pool; there is nothing to
   * prepare.
   */
  public void init() 
  throws ServiceException {
    // no-op
  }

  public void release() 
  throws ServiceException {
  }


/*
 * Interface: SocketClientService
*/

  /**
   * This method allows the generation of a server socket using the
   * Socket Manager.  A server socket allows a server to listen for
   * and accept client connections.
   * @return Returns a new server socket.
   */
  public ServerSocket getServerSocket(int port, int backlog, InetAddress address) 
    throws ServiceException, ServiceNoLongerAvailableException,IOException {
    try {
      // The identity and key play no part here; every instance reaches the same static
      // KernelSocketManager.
      return KernelSocketManager.getServerSocket(port,backlog,address);
    } catch(IOException ioe) {
      // IOException passes through unchanged so callers can tell network failures from manager
      // failures, which are wrapped below.
      throw ioe;
    } catch(ManagerException me) {
      // ManagerException is not declared by this method, so it is carried inside a
      // ServiceException.
      throw new ServiceException(me);
    }
  }


  /**
   * This method allows the generation of a socket using the
   * Socket Manager.
   * @return Returns a socket for address/port.
   */
  public Socket getSocket(InetAddress address, int port) 
    throws ServiceException, ServiceNoLongerAvailableException, IOException {
    try {
      return KernelSocketManager.getSocket(address, port);
    } catch(IOException ioe) {
      throw ioe;
    } catch(ManagerException me) {
      throw new ServiceException(me);
    }
  }


  /**
   * This method allows the generation of a socket using the
   * Socket Manager.
   * @return Returns a socket for address/port.
   */
  public Socket getSocket(String address, int port) 
    throws ServiceException, IOException, UnknownHostException, ServiceNoLongerAvailableException {
    try {
      return KernelSocketManager.getSocket(address, port);
    } catch(UnknownHostException uhe) {
      throw uhe;
    } catch(IOException ioe) {
      throw ioe;
    } catch(ManagerException me) {
      throw new ServiceException(me);
    }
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
