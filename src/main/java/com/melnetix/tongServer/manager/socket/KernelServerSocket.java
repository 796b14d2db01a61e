/*
 * Server socket whose accept gets its client socket from a queued socket-manager request instead
 * of creating one, then binds the incoming connection to it with implAccept.
 */
package com.melnetix.tongServer.manager.socket;

import com.melnetix.tongServer.manager.ManagerException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class KernelServerSocket extends ServerSocket
{
  protected KernelServerSocket(int port, int backlog) throws IOException
  {
    super(port,backlog);
  }

  protected KernelServerSocket(int port, int backlog, InetAddress bindAddr) throws IOException
  {
    super(port,backlog,bindAddr);
  }

  public Socket accept() throws IOException
  {
    Socket clientSocket = null;

    try
    {
      clientSocket = KernelSocketManager.getSocket();
    }
    catch (ManagerException e)
    {
      // accept may declare only IOException, so the manager's checked exception is wrapped here.
      throw new IOException(e.toString());
    }

    implAccept(clientSocket);
    
    return(clientSocket);
  }
}
