/*
 * Deploys a web application into the servlet engine through one static ServletPub shared by all
 * instances, and records where each deployment came from. deploy builds the engine-side
 * application name from the EAR and WAR names and registers the application. For each connection
 * entry it then attaches a channel to a connector keyed by type and port, and enables the channel
 * and starts the application. deployedURLs maps each deployment directory string, exactly as the
 * caller passed it, to that application name, and undeploy and isDeployed look entries up by the
 * same string. With reloadFlag false, deploy adds the application and sets each channel on or off
 * from its entry. With reloadFlag true, it skips adding and instead enables every channel and
 * restarts the application, and undeploy then only stops the application and does not delete it.
 */
package com.melnetix.deployment;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.earutil.ServiceMBeanSupport;
import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.servlet.ServletPub;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;

import java.util.Hashtable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.servlet.ServletException;

public class WarDeployer extends ServiceMBeanSupport implements
    WarDeployerMBean
{
  private static final String NL = "\n";
  
  private static final String APPLICATION = "Application";
  
  // separation character
  public static final String EARCONN = "$$";
  
  protected MBeanServer server;
  protected String name;
  
  /**
   * Keys are the raw webApp_dir values, including any "file:" prefix and trailing slash. Values
   * are application names such as "shop$$web" or "web".
   */
  Hashtable deployedURLs = new Hashtable(); // Map Url <String, String>
  
  // logging
  private static LogChannel logChannel = Logger.getCentralLogger().getChannel(
      "Tongserver");
  
  /**
   * Static, so every WarDeployer instance adds, starts and stops applications through the same
   * ServletPub.
   */
  private static ServletPub sp = new ServletPub();
  
  public void startService() throws Exception
  {
    
  }
  
  public void stopService()
  {
    
  }
  
  public String getName()
  {
    return "Web Deployer" + this.name;
  }
  
  public void deploy(String classpath, String webApp_dir,
      MelneTixAppInfo melneTixAppInfo, Boolean reloadFlag)
      throws DeploymentException
  {
    
    String webAppName = melneTixAppInfo.getWebApp();
    
    // When not reloading, a directory that is already recorded is fully undeployed (stopped and
    // deleted) before being deployed again. When reloading, it stays registered so that the
    // existing application is restarted.
    if (deployedURLs.get(webApp_dir) != null && !reloadFlag.booleanValue())
    {
      undeploy(webApp_dir, reloadFlag);
    }
    
    // 准备相关参数
    String earApp = melneTixAppInfo.getEarApp();
    
    // 处理.ear的情况
    if (earApp.endsWith(".ear"))
    {
      // Case-sensitive suffix strip, for example "shop.ear" becomes "shop". A name with no ".ear"
      // suffix is used unchanged.
      earApp = earApp.substring(0, earApp.length() - 4);
    }
    
    // 处理.war的情况
    if (webAppName.endsWith(".war"))
    {
      webAppName = webAppName.substring(0, webAppName.length() - 4);
    }
    
    //应用名称
    String app = "";
    // An empty EAR name gives the bare WAR name, for example "web". Otherwise the two names are
    // joined with "$$", so "shop.ear" and "web.war" give "shop$$web".
    if (earApp.equals(""))
    {
      app = webAppName;
    }
    else
    {
      app = earApp + EARCONN + webAppName;
    }
    
    // classpath做调整
    if (classpath.endsWith("/"))
    {
      classpath.substring(0, classpath.length() - 1);
    }
    
    // War路径
    String path = webApp_dir;
    // Turns the URL-style directory into a plain path, for example "file:/opt/apps/web/" becomes
    // "/opt/apps/web".
    if (webApp_dir.startsWith("file:"))
    {
      path = webApp_dir.substring(5);
    }
    if (path.endsWith("/"))
    {
      path = path.substring(0, path.length() - 1);
    }
    
    // Web上下文
    String webContext = melneTixAppInfo.getUrlPrefix();
    // Only one trailing slash is removed, and the root context keeps its slash. For example
    // "/shop/" becomes "/shop", while "/" stays "/".
    if (!webContext.equals("/") && webContext.endsWith("/"))
    {
      webContext = webContext.substring(0, webContext.length() - 1);
    }
    logChannel.write(7, "WebContext is: " + webContext);
    
    // 处理支持的各个连接端口
    Vector connchnls = melneTixAppInfo.getConnchnls();
    // With no connection entries nothing is added or started, but the directory is still recorded
    // in deployedURLs at the end.
    if (connchnls.size() > 0)
    {
      logChannel.write(7,
          "deploying " + melneTixAppInfo.getWebApp());
      
      if (!reloadFlag.booleanValue())
      {
        try
        {
          // Stops the same directory being added twice. An addApp failure is logged and ends the
          // deploy with an exception.
          if (deployedURLs.get(webApp_dir) == null)
          {
            sp.addApp(app, path, melneTixAppInfo.getDescription(),
                melneTixAppInfo.getDefaultSessionTimeout(),
                melneTixAppInfo.getIsWorkDirPersistent(),
                melneTixAppInfo.getIsDefaultDirectoryDisplayed(),
                melneTixAppInfo.getVhost(),
                melneTixAppInfo.getVhostaliases(), melneTixAppInfo);
          }
        }
        catch (Exception e)
        {
          logChannel.write(3, "the application " + webAppName
              + " did not add! ");
          throw new DeploymentException("the application " + webAppName
              + " did not add! ");
        }
      }
      
      for (int i = 0; i < connchnls.size(); i++)
      {
        ConnChnl connChnl = (ConnChnl) connchnls.elementAt(i);
        
        String connType = connChnl.getConnType();
        String connPort = connChnl.getConnPort();
        String numThreads = connChnl.getNumthreads();
        String queueSize = connChnl.getQueuesize();
        String clientTimeOut = connChnl.getClienttimeout();
        String threadTimeOut = connChnl.getThreadtimeout();
        String compress = connChnl.getCompress();
        
        String connectorId = null;
        String channelId = null;
        
        String prefixHint = null;
        String sessionAffinity = null;
        String authKey = null;
        String bindAddress = null;
        
        String keyStorePassword = null;
        String keyStoreLocation = null;
        String clientAuthentication = null;
        
        // A null type becomes "" and so takes the default branch below. Director and https
        // settings are read only for their own type and stay null otherwise.
        if (connType == null)
        {
          connType = "";
        }
        else if (connType.equals("MelneTixDirector"))
        {
          prefixHint = connChnl.getPrefixHint();
          sessionAffinity = connChnl.getSessionAffinity();
          authKey = connChnl.getAuthKey();
          bindAddress = connChnl.getBindAddress();
        }
        else if (connType.equals("https"))
        {
          keyStorePassword = connChnl.getKeyStorePassword();
          keyStoreLocation = connChnl.getKeyStoreLocation();
          clientAuthentication = connChnl.getClientAuthentication();
        }
        
        if (connPort == null)
        {
          connPort = "";
        }
        
        // 转换成需要使用的连接名称
        if ((connType.equals(""))
            || (connPort.equals("")))
        {
          connType = "http";
          connPort = "8008";
          connectorId = "HttpDefaultConn8080";
          channelId = webAppName + "DefaultChannel";
        }
        else
        {
          // For example, type "https", port "8443", EAR "shop", WAR "web" and i = 0 give connector
          // "httpsConn8443" and channel "shop$$webChannel0". The index i keeps the channel ids of
          // one application distinct.
          connectorId = connType + "Conn" + connPort;
          if (earApp.equals(""))
          {
            channelId = earApp + webAppName + "Channel" + i;
          }
          else
          {
            channelId = earApp + EARCONN + webAppName + "Channel"
                + i;
          }
        }
        
        // 处理不同类型的连接加到server中
        try
        {
          // A type other than these three adds no channel but still reaches the enable and start
          // step below. Failures here are only logged, so the loop continues and the deploy still
          // completes.
          if (connType.equals("http"))
          {
            addHttpConnection(app, webContext, connectorId, channelId,
                connPort, numThreads, queueSize, clientTimeOut,
                threadTimeOut, compress);
          }
          else if (connType.equals("MelneTixDirector"))
          {
            addDirectorConnection(app, webContext, connectorId,
                channelId, connPort, numThreads, queueSize,
                clientTimeOut, threadTimeOut, prefixHint,
                sessionAffinity, authKey, bindAddress, compress);
          }
          else if (connType.equals("https"))
          {
            addHttpsConnection(app, webContext, connectorId,
                channelId, connPort, numThreads, queueSize,
                clientTimeOut, threadTimeOut, keyStorePassword,
                keyStoreLocation, clientAuthentication, compress);
          }
        }
        catch (Exception e)
        {
          logChannel.write(3, "add " + channelId
              + " failed! ");
          e.printStackTrace();
        }
        
        // The enable value is lowercased and only "yes" enables the channel, so "YES" enables and
        // "true" disables. The application is started once per entry, not once per deploy.
        if (!reloadFlag.booleanValue())
        {
          enableChannelInternal(channelId, String.valueOf(connChnl
              .getChannelEnabled()).toLowerCase());
          
          runningInterval(melneTixAppInfo, webAppName, app);
        }
        else
        {
          startAppInternal(webAppName, app,  channelId);
        }
      }
    }
    
    // Recorded even when reloading or when channel setup failed, so a later undeploy can still
    // find it.
    deployedURLs.put(webApp_dir, app);
  }
  
  /**
   * If no http connector exists for the port, creates one with this application's thread, queue
   * and timeout settings and attaches the channel. Otherwise it reuses the existing connector as
   * configured and adds the channel only when no existing channel id matches it, ignoring case.
   */
  private void addHttpConnection(String app, String webContext,
      String connectorId, String channelId, String connPort,
      String numThreads, String queueSize, String clientTimeOut,
      String threadTimeOut,String compress) throws ServletException, ConnectionMethodException
  {
    String connType = "http";
    ConnectionMethod connMethod = sp.getConnnectionMethod(
        connType, connPort);
    if (connMethod == null)
    {
      // The four nulls fill the director-only settings (prefix hint, session affinity, auth key,
      // bind address), which plain http does not use.
      sp.addConnection(app, connectorId, connType, connPort,
          numThreads, queueSize, clientTimeOut, threadTimeOut, null, null, null, null, compress);
      sp.addChannel(app, channelId, connectorId, webContext);
    }
    else
    {
      String ids[] = connMethod.getChannelIDs();
      boolean needToAdd = true;
      for (int i = 0; i < ids.length; i++)
      {
        if (ids[i].equalsIgnoreCase(channelId))
        {
          needToAdd = false;
        }
      }
      
      if (needToAdd)
      {
        connMethod.addChannel(channelId, webContext, app);
      }
    }
  }
  
  /**
   * Same create-or-reuse pattern as addHttpConnection, but a newly created connector also receives
   * the director prefix hint, session affinity, auth key and bind address.
   */
  private void addDirectorConnection(String app, String webContext,
      String connectorId, String channelId, String connPort,
      String numThreads, String queueSize, String clientTimeOut,
      String threadTimeOut, String prefixHint,
      String sessionAffinity, String authKey, String bindAddress,String compress)
      throws ServletException, ConnectionMethodException
  {
    String connType = "MelneTixDirector";
    ConnectionMethod connMethod = sp.getConnnectionMethod(
        connType, connPort);
    if (connMethod == null)
    {
      sp.addConnection(app, connectorId, connType, connPort,
          numThreads, queueSize, clientTimeOut, threadTimeOut,
          prefixHint, sessionAffinity, authKey, bindAddress, compress);
      sp.addChannel(app, channelId, connectorId, webContext);
    }
    else
    {
      String ids[] = connMethod.getChannelIDs();
      boolean needToAdd = true;
      for (int i = 0; i < ids.length; i++)
      {
        if (ids[i].equalsIgnoreCase(channelId))
        {
          needToAdd = false;
        }
      }
      
      if (needToAdd)
      {
        connMethod.addChannel(channelId, webContext, app);
      }
    }
  }
  
  /**
   * Same create-or-reuse pattern, but a new connector is created through addHttpsConnection with
   * the keystore password, keystore location and client-authentication settings.
   */
  private void addHttpsConnection(String app, String webContext,
      String connectorId, String channelId, String connPort,
      String numThreads, String queueSize, String clientTimeOut,
      String threadTimeOut, String keyStorePassword,
      String keyStoreLocation, String clientAuthentication,String compress) throws ServletException,
      ConnectionMethodException
  {
    String connType = "https";
    ConnectionMethod connMethod = sp.getConnnectionMethod(
        connType, connPort);
    if (connMethod == null)
    {
      sp.addHttpsConnection(app, connectorId, connType, connPort,
          numThreads, queueSize, clientTimeOut, threadTimeOut,
          keyStorePassword, keyStoreLocation, clientAuthentication, compress);
      sp.addChannel(app, channelId, connectorId, webContext);
    }
    else
    {
      String ids[] = connMethod.getChannelIDs();
      boolean needToAdd = true;
      for (int i = 0; i < ids.length; i++)
      {
        if (ids[i].equalsIgnoreCase(channelId))
        {
          needToAdd = false;
        }
      }
      
      if (needToAdd)
      {
        connMethod.addChannel(channelId, webContext, app);
      }
    }
  }
  
  /**
   * A failure to enable or disable is logged and not rethrown, so deploy carries on with the next
   * step.
   */
  private void enableChannelInternal(String channelId,
      String channelEnable)
  {
    try
    {
      if (channelEnable.equals("yes"))
      {
        sp.enableChannel(channelId);
      }
      else
      {
        sp.disableChannel(channelId);
      }
    }
    catch (ServletException se)
    {
      logChannel.write(3, "enable " + channelId
          + " failed! ");
    }
  }
  
  /**
   * Starts the application under its engine name. A failure is logged with the WAR name and not
   * rethrown.
   */
  private void runningInterval(MelneTixAppInfo melneTixAppInfo,
      String webAppName, String app)
  {
    // 启动应用
    try
    {
      sp.startApp(app);
      
      logChannel.write(7, melneTixAppInfo.getWebApp()
          + " deployed ");
    }
    catch (ServletException e)
    {
      logChannel.write(3, "start " + webAppName
          + " failed! ");
      e.printStackTrace();
    }
  }
  
  /**
   * Reload path: the channel is enabled first, then the application is started. Any exception is
   * logged and swallowed.
   */
  private void startAppInternal( String webAppName,
      String app, String channelId)
  {
    // 启动应用
    try
    {
      logChannel.write(7, "starting " + webAppName
          + " ...");
      
      sp.enableChannel(channelId);
      
      sp.startApp(app);
      
      logChannel.write(7, "" + webAppName
          + " started");
    }
    catch (Exception e)
    {
      logChannel.write(3, "start " + webAppName
          + " failed! ");
      e.printStackTrace();
    }
  }
  
  /**
   * Does nothing for an unrecorded directory. The entry is removed only after stopApp succeeds, so
   * a stop failure leaves it recorded and throws DeploymentException. With reloadFlag true the
   * application stays registered in the engine so that deploy can restart it.
   */
  public void undeploy(String webApp_dir, Boolean reloadFlag)
      throws DeploymentException
  {
    
    if (isDeployed(webApp_dir))
    {
      try
      {
        String app = (String) deployedURLs.get(webApp_dir);
        logChannel.write(7, "" + app
            + " was stopping... ");
        
        sp.stopApp(app);
        deployedURLs.remove(webApp_dir);
        
        logChannel.write(7, "" + app
            + " was stopped. ");
        
        if (!reloadFlag.booleanValue())
        {
          sp.deleteApp(app);
          
          logChannel.write(7, "" + app
              + " was undeployed. ");
        }
      }
      catch (ServletException e)
      {
        e.printStackTrace();
        throw new DeploymentException("undeploy " + webApp_dir
            + " failed! ");
      }
    }
  }
  
  public boolean isDeployed(String urlstring)
  {
    // Exact string match, so "file:/a/web" and "file:/a/web/" count as different deployments.
    return deployedURLs.containsKey(urlstring);
  }
  
  public Hashtable getDeployedWeb()
  {
    // Returns the field itself, so a caller's changes to the table change what isDeployed and
    // undeploy see.
    return deployedURLs;
  }
}
