/*
 * Unconnected socket that the socket manager creates for the kernel server socket.
 */
package com.melnetix.tongServer.manager.socket;

import java.net.Socket;

class KernelSocket extends Socket
{
  protected KernelSocket()
  {
    super();
  }
}
