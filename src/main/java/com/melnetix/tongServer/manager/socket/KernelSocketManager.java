package com.melnetix.tongServer.manager.socket;

import com.melnetix.tongServer.manager.KernelManager;
import com.melnetix.tongServer.manager.ManagerError;
import com.melnetix.tongServer.manager.ManagerException;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

/**
 * Creates sockets and server sockets on behalf of calling threads.
 */
public class KernelSocketManager extends KernelManager
{
  // The only KernelSocketManager instance should be this. The manager
  // uses static methods.
  private static KernelSocketManager singleton = null;

  /**
   * Queue a request for a server socket.
   */
  private ServerWorkRequest registerServerSocketRequest(
    Thread callingThread, int port, int backlog, InetAddress bindAddr)
  {
    // The request is built on the calling thread; the service thread later stores either the
    // server socket or an exception on it.
    ServerWorkRequest request = new ServerWorkRequest(callingThread,port,backlog,bindAddr);
    putWorkRequestOnQueue(request);
    return(request);
  }

  /**
   * Queue a request for a client socket connected to the given address.
   */
  private ClientWorkRequest registerClientSocketRequest(
    Thread callingThread, InetAddress address, int port)
  {
    ClientWorkRequest request = new ClientWorkRequest(callingThread,port,address);
    putWorkRequestOnQueue(request);
    return(request);
  }

  /**
   * Queue a request for an unconnected kernel socket.
   */
  private ClientWorkRequest registerClientSocketRequest(
    Thread callingThread)
  {
    ClientWorkRequest request = new ClientWorkRequest(callingThread);
    putWorkRequestOnQueue(request);
    return(request);
  }

  /**
   * The name of this manager
   */
  public String getName()
  {
    return("Socket Manager");
  }

  /**
   * Constructor
   */
  public KernelSocketManager()
  {
    // The static entry points call through singleton, so exactly one instance must be built before
    // they are used.
    if (singleton != null)
      throw new ManagerError("Cannot create more than one Socket manager");

    singleton = this;
  }

  /**
   * Service a Client work request
   */
  private void serviceClientWorkRequest(ClientWorkRequest request)
  {
    /**
     * If there is no address, then create a kernel socket
     */
    InetAddress address = request.getAddress();
    try
    {
      Socket clientSocket = null;
      // A null address yields an unconnected KernelSocket. Otherwise the socket connects here, on
      // the service thread, which blocks until the connect succeeds or fails.
      if (address == null)
      {
        clientSocket = new KernelSocket();
      }
      else
      {
        clientSocket = new Socket(address,request.getPort());
      }
      request.setSocket(clientSocket);
    }
    catch (IOException ie)
    {
      // The failure is stored on the request instead of being thrown on the service thread.
      request.setException(ie);
    }
  }

  /**
   * Service a Server work request
   */
  private void serviceServerWorkRequest(ServerWorkRequest request)
  {
    // Servers do not support wild card ports yet.
    int port = request.getPort();
    // Port 0 (any free port) and negative ports are refused with a stored ManagerException. No
    // socket is opened.
    if (port <= 0)
    {
      request.setException(new ManagerException(
        "SocketManager doesn't support wildcard ports yet."));
      return;
    }
      
    /**
     * Create a kernel server socket, bound to the address if one is given
     */
    int backlog = request.getBacklog();
    InetAddress bindAddr = request.getBindAddr();
    try
    {
      ServerSocket serverSocket = null;
      if (bindAddr == null)
      {
        serverSocket = new KernelServerSocket(port,backlog);
      }
      else
      {
        serverSocket = new KernelServerSocket(port,backlog,bindAddr);
      }
      request.setServerSocket(serverSocket);
    }
    catch (IOException ie)
    {
      request.setException(ie);
    }
  }

  /**
   * Service a work request
   */
  protected void serviceWorkRequest()
  {
    WorkRequest request = (WorkRequest)popWorkRequest();

    // Anything that is not a ClientWorkRequest is cast to ServerWorkRequest; only these two kinds
    // are queued by this manager.
    if (request instanceof ClientWorkRequest)
    {
      serviceClientWorkRequest((ClientWorkRequest)request);
    }
    else
    {
      serviceServerWorkRequest((ServerWorkRequest)request);
    }
    // Runs after either branch, including when an exception was stored on the request.
    request.resumeServiceThread();
  }

  /**
   * Blocks the calling thread until the request is serviced. ManagerException and IOException pass
   * through as they are, and other exceptions are wrapped in a ManagerException.
   */
  public static ServerSocket getServerSocket(int port, int backlog, InetAddress bindAddr)
  throws ManagerException, IOException
  {
    Thread callingThread = Thread.currentThread();
    ServerWorkRequest request =
      singleton.registerServerSocketRequest(callingThread,port,backlog,bindAddr);

    try
    {
      request.waitOnWork();
    }
    catch (Exception exception)
    {
      // Propagate the exception back to the user
      if (exception instanceof ManagerException)
        throw (ManagerException)exception;

      if (exception instanceof IOException)
        throw (IOException)exception;

      throw new ManagerException(exception);
    }
    return(request.getServerSocket());
  }

  /**
   * Connects on the service thread. The exceptions are handled the same way as in getServerSocket.
   */
  public static Socket getSocket(InetAddress address, int port)
  throws ManagerException, IOException
  {
    Thread callingThread = Thread.currentThread();
    ClientWorkRequest request =
      singleton.registerClientSocketRequest(callingThread,address,port);

    try
    {
      request.waitOnWork();
    }
    catch (Exception exception)
    {
      // Propagate the exception back to the user
      if (exception instanceof ManagerException)
        throw (ManagerException)exception;

      if (exception instanceof IOException)
        throw (IOException)exception;

      throw new ManagerException(exception);
    }

    return(request.getSocket());
  }

  /**
   * Protected access: meant for this package (the kernel server socket),
   * not for general users.
   */
  protected static Socket getSocket()
  throws ManagerException, IOException
  {
    // Returns an unconnected KernelSocket; KernelServerSocket.accept uses it.
    Thread callingThread = Thread.currentThread();
    ClientWorkRequest request =
      singleton.registerClientSocketRequest(callingThread);

    try
    {
      request.waitOnWork();
    }
    catch (Exception exception)
    {
      // Propagate the exception back to the user
      if (exception instanceof ManagerException)
        throw (ManagerException)exception;

      if (exception instanceof IOException)
        throw (IOException)exception;

      throw new ManagerException(exception);
    }

    return(request.getSocket());
  }

  public static Socket getSocket(String hostname, int port)
  throws UnknownHostException, IOException, ManagerException
 {
    // The host name is resolved on the calling thread, so an UnknownHostException is thrown before
    // any request is queued.
    return(getSocket(InetAddress.getByName(hostname),port));
  }
}
