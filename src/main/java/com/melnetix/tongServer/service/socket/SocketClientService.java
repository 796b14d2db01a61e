package com.melnetix.tongServer.service.socket;

import com.melnetix.tongServer.service.ClientService;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 *
 * The Socket Service interface.
 * This interface makes available the internal socket features of the container to client applications.
**/
public interface SocketClientService extends ClientService {

 /**
  * This method allows the generation of a server socket using the
  * Socket Manager.  A server socket allows a server to listen for
  * and accept client connections.
  * @return Returns a new server socket.
  */
  ServerSocket getServerSocket(int port, int backlog, InetAddress address)
  throws ServiceException, ServiceNoLongerAvailableException, IOException;

 /**
  * This method allows the generation of a socket using the
  * Socket Manager.
  * @return Returns a socket for address/port.
  */
  Socket getSocket(InetAddress address, int port)
  throws ServiceException, ServiceNoLongerAvailableException, IOException;

 /**
  * This method allows the generation of a socket using the
  * Socket Manager.
  * @return Returns a socket for address/port.
  */
  Socket getSocket(String address, int port)
  throws ServiceException, IOException, UnknownHostException, ServiceNoLongerAvailableException;

}
