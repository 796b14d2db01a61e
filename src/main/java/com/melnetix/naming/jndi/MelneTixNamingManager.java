/*
 * Starts the naming service and supplies configuration and logging helpers. The constructor
 * installs an RMISecurityManager when none is present, reads the logging switch and starts a
 * NamingManager on the port taken from PROVIDER_URL. readProperty checks system properties before
 * /jndi.properties on the classpath. getTongServerContext and getServicesContext look up, or
 * create, fixed subcontexts of a new InitialContext, and the static logging flag gates every log
 * call in the package.
 */
package com.melnetix.naming.jndi;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.naming.server.NamingManager;
import com.melnetix.tongServer.manager.logger.KernelLoggerManager;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RMISecurityManager;
import java.text.MessageFormat;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * <p>Title: MelneTixNamingManager</p>
 *
 */
public class MelneTixNamingManager {

  private static LogChannel logChannel = null;

  public static final String MELNETIX_EJB_CONTAINERS_CONTEXT =
      "MelneTixEJBContainers";

  public static final boolean USE_TWNP = true;

  private static String registryUrl;
  private static final String PROPERTIES_FILE = "/jndi.properties";
  private static final String DEFAULT_TONGSERVER_NAMESPACE = "MS1";
  private static final String DEFAULT_SERVICES_NAMESPACE = "MS1/Services";

  public static final String REGISTRY_URL = "com.melnetix.naming.registry.url";
  public static final String REGISTRY_AUTOSTART = "com.melnetix.naming.registry.start";
  private static final String DEFAULT_REGISTRY_URL = "rmi://localhost:1099";
  private static final int DEFAULT_PORT = 1099;

  public static final String NAMING_LOGGING = "com.melnetix.naming.logging";
  /**
   * False unless the constructor reads exactly "true" or setLogging turns it on.
   */
  private static boolean logging;

  /**
   * Loaded on the first readProperty call that falls through to the properties file, then reused.
   */
  static Class melneTixNamingManagerClass = null;

  /**
   * 安装安全管理器，读取日志开关并启动命名服务
   *
   * @throws NamingException
   */
  public MelneTixNamingManager() throws NamingException {

    if (System.getSecurityManager() == null) {
      System.setSecurityManager(new RMISecurityManager());
    }

    // The logging flag is read before it is applied, so this readProperty call writes no log lines
    // unless logging was already switched on.
    String namingLogging = readProperty(NAMING_LOGGING);
    if (namingLogging != null) {
      // Only the exact lowercase "true" changes the flag. Other values leave it as it was rather
      // than setting it to false.
      if (namingLogging.equals("true")) {
        logging = true;
      }
    }

    startNamingServer();

  }

  private void startNamingServer() {
    String registryUrl = readProperty(Context.PROVIDER_URL);

    int port;
    try {
      port = Integer.parseInt(registryUrl.substring(registryUrl.lastIndexOf(
          ":") + 1));
    }
    catch (Exception e) {
      port = DEFAULT_PORT;
    }

    NamingManager namingManager = new NamingManager();
    try {
      KernelLoggerManager.write(KernelLoggerManager.INFO,
     "Starting naming service at port " + port);
      namingManager.setPort(port);
      // Start failures are printed and not rethrown, so the constructor still completes.
      namingManager.start();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static Context getTongServerContext() {
    return getContext(DEFAULT_TONGSERVER_NAMESPACE);

  }

  public static Context getServicesContext() {
    return getContext(DEFAULT_SERVICES_NAMESPACE);

  }

  /**
   * Looks the name up under a new InitialContext and creates it when it is not found. Any other
   * NamingException is printed and null is returned.
   */
  private static Context getContext(String name) {
    Context c;
    try {
      c = new InitialContext();
      try {
        c = (Context) c.lookup(name);

      }
      catch (NameNotFoundException nnfe) {
        c = c.createSubcontext(name);
      }
      return c;

    }
    catch (NamingException e) {
      e.printStackTrace();
      return null;
    }

  }

  public static String readProperty(String property) {
    InputStream is = null;
    Properties props;
    String jndiProperty = null;

    // A system property takes precedence over the properties file.
    jndiProperty = System.getProperty(property);
    if (jndiProperty != null) {
      return jndiProperty;
    }

    try {
      is = (melneTixNamingManagerClass == null ?
            (melneTixNamingManagerClass = classForName(
                "com.melnetix.naming.jndi.MelneTixNamingManager")) :
            melneTixNamingManagerClass).
          getResourceAsStream(PROPERTIES_FILE);

      if (is != null) {
        props = new Properties();

        // The file is opened and parsed again on every call that is not satisfied by a system
        // property.
        props.load(is);

        jndiProperty = props.getProperty(property);
        log(property + "=" + jndiProperty);
        is.close();

      }
      else {
        log(PROPERTIES_FILE + " not found.");
      }

    }
    catch (IOException ioe) {
      log("Exception trying to read " + PROPERTIES_FILE + ": " +
          ioe.getMessage());

    }
    return jndiProperty;
  }

  public static boolean setLogging(boolean on) {
    // The previous value is returned so a caller can restore it afterwards.
    boolean ret = logging;
    logging = on;
    return ret;
  }

  public static boolean getLogging() {
    return logging;
  }


  public static void log(String s) {
    if (logging) {

      // The channel is fetched again on each call. Without one, messages go to the kernel logger
      // at INFO level.
      if (Logger.getCentralLogger() != null) {
        logChannel = Logger.getCentralLogger().getChannel("Naming Service");
      }
      if (logChannel != null) {
        logChannel.write(6, s);
      }
      else {
        KernelLoggerManager.write(KernelLoggerManager.INFO,s);
      }
    }

  }

  public static void log(String m, Object[] args) {
    if (logging) {
      // The message is formatted only when logging is on. For example, "bound {0}" with args ["x"]
      // becomes "bound x".
      MessageFormat mf = new MessageFormat(m);
      String s = mf.format(args);

      if (Logger.getCentralLogger() != null) {
        logChannel = Logger.getCentralLogger().getChannel("Naming Service");
      }
      if (logChannel != null) {
        logChannel.write(6, s);
      }
      else {
        KernelLoggerManager.write(KernelLoggerManager.INFO,s);
      }
    }
  }

  /**
   * A missing class is rethrown as NoClassDefFoundError, so callers need not handle a checked
   * exception.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
