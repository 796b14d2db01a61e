package com.melnetix.tongServer.manager.socket;

import com.melnetix.tongServer.manager.WorkRequestBase;

/**
 * WorkRequest class for the KernelSocketManager.
 * This class will be the only object that ever appears
 * in the KernelSocketManager work queue.
 */
class WorkRequest extends WorkRequestBase
{
  /**
   * -1 means no port, as for a request for an unconnected kernel socket.
   */
  private int port = -1;

  protected WorkRequest(Thread callingThread, int port)
  {
    super(callingThread);
    this.port = port;
  }

  protected int getPort()
  {
    return(port);
  }
}
