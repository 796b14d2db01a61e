/*
 * Client-socket request: the servicing thread reads address and port, then stores its socket
 * through setSocket for the waiting caller.
 */
package com.melnetix.tongServer.manager.socket;

import java.net.InetAddress;
import java.net.Socket;

class ClientWorkRequest extends WorkRequest
{
  private Socket socket = null;
  private InetAddress address = null;

  protected ClientWorkRequest(Thread callingThread)
  {
    // With no address and port -1, the manager creates an unconnected kernel socket.
    super(callingThread,-1);
  }

  protected ClientWorkRequest(Thread callingThread, int port, InetAddress address)
  {
    super(callingThread,port);
    this.address = address;
  }

  protected InetAddress getAddress()
  {
    return(address);
  }

  protected Socket getSocket()
  {
    return(socket);
  }

  protected void setSocket(Socket socket)
  {
    this.socket = socket;
  }
}
