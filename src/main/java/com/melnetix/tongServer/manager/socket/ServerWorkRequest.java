/*
 * Server-socket request: the manager reads port, backlog and bind address, rejects a port of zero
 * or below, and stores the server socket it builds for the waiting caller.
 */
package com.melnetix.tongServer.manager.socket;

import java.net.InetAddress;
import java.net.ServerSocket;

class ServerWorkRequest extends WorkRequest
{
  private ServerSocket serverSocket = null;
  private int backlog = 50;
  /**
   * When null, the server socket is built without a bind address.
   */
  private InetAddress bindAddr = null;

  protected ServerWorkRequest(Thread callingThread, int port, int backlog, InetAddress bindAddr)
  {
    super(callingThread,port);
    this.backlog = backlog;
    this.bindAddr = bindAddr;
  }

  protected InetAddress getBindAddr()
  {
    return(bindAddr);
  }

  protected int getBacklog()
  {
    return(backlog);
  }

  protected ServerSocket getServerSocket()
  {
    return(serverSocket);
  }

  protected void setServerSocket(ServerSocket serverSocket)
  {
    this.serverSocket = serverSocket;
  }
}
