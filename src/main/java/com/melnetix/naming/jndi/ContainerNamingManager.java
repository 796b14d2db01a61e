/*
 * Static registry of container naming contexts. It offers a lazily built InitialContext, a
 * per-thread component context that javaURLContext reads for java:comp/env names, and a table of
 * named environment contexts, each with its own NamingServer. Callers set the thread's context
 * with setComponentContext before code resolves comp/env names, and can restore the earlier one
 * from the returned value.
 */
package com.melnetix.naming.jndi;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.naming.interfaces.NamingContext;
import com.melnetix.naming.server.NamingServer;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * <p>Title: ContainerNamingManager</p>
 *
 */
public class ContainerNamingManager {

  private static LogChannel logChannel = Logger.getCentralLogger().getChannel(
      "Naming Service");
  private static final String COMP_PREFIX = "comp/env/";
  /**
   * 每个线程都有一个环境上下文comp/env
   */
  private static ThreadLocal threadContext = new ThreadLocal();
  /**
   * Created on the first getInitialContext call. If construction fails the field stays null, null
   * is returned, and the next call tries again.
   */
  private static InitialContext registryCtx;


  private ContainerNamingManager() throws NamingException {
  }

  /**
   * 获得初始化上下文
   *
   * @return InitialContext
   */
  public static InitialContext getInitialContext() {
    log("ContainerNamingManager.getInitialContext()");
    if (registryCtx == null) {
      try {
        registryCtx = new InitialContext();
      }
      catch (NamingException e) {
        logChannel.write(3,
            "Can't new InitialContext, check the environment properties and the Naming Server please.");
        e.printStackTrace();
      }
    }
    return registryCtx;
  }

  /**
   * Maps a context name to the comp/env subcontext made for it. getEnvironmentContexts exposes
   * this same table.
   */
  private static Hashtable envContexts = new Hashtable();

  /**
   * 按名称创建环境上下文，已存在则返回已有的
   *
   * @param contextName String
   * @return Context
   * @throws NamingException
   */
  public static Context createEnvironmentContext(String contextName) throws
      NamingException {

    synchronized (envContexts) {
      Context envContext = (Context) envContexts.get(contextName);
      if (envContext == null) {
        // Each new entry gets its own NamingServer, so bindings under one environment context stay
        // apart from those under another.
        NamingServer namespace = new NamingServer();
        envContext = new NamingContext(new Hashtable(), null, namespace);

        //在新的命名空间中创建comp/env子上下文
        envContext= envContext.createSubcontext("comp/env");

        logChannel.write(6, "creating env context: " + contextName);
        // The stored value is the comp/env subcontext, not the new namespace's root, so callers
        // bind names relative to comp/env. A repeated contextName returns the existing entry
        // without creating a new one.
        envContexts.put(contextName, envContext);


      }
      return envContext;
    }


  }

  /**
   * 移除环境上下文对象
   *
   * @param contextName String
   */
  public static void removeEnvironmentContext(String contextName) {
    synchronized (envContexts) {
      // Removing a name that is absent changes nothing, but the log line is still written.
      envContexts.remove(contextName);
      logChannel.write(6, "removing env context: " + contextName);

    }
  }

  /**
   * 返回所有环境上下文
   *
   * @return Hashtable
   */
  public static Hashtable getEnvironmentContexts() {
    // Returns the live table, not a copy. NamingUtil.findContext reads entries from it.
    return envContexts;
  }

  /**
   * 查找子上下文，不存在则创建
   *
   * @param child Context
   * @param tree String
   * @return Context
   * @throws NamingException
   */
  private static Context createSubcontextTree(Context child, String tree) throws
      NamingException {
    for (;;) {

      try {
        //查找是否已存在，不存在就创建
        child = (Context) child.lookup(tree);
      }
      catch (NameNotFoundException e) {
        child = child.createSubcontext(tree);
      }

      return child;
    }

  }

  /**
   * 返回当前线程的环境上下文
   *
   * @return Context
   */
  public static Context getComponentContext() {
    // Null when this thread has never set a context. A value set here is visible only to the
    // thread that set it.
    Context c = (Context) threadContext.get();
    if (MelneTixNamingManager.getLogging()) {
      log("ContainerNamingManager.getComponentContext():" + c);
    }
    return c;
  }

  /**
   * 设置当前线程的环境上下文，返回原来的上下文
   *
   * @param newc Context
   * @return Context
   */
  public static Context setComponentContext(Context newc) {
    if (MelneTixNamingManager.getLogging()) {
      log("ContainerNamingManager.setComponentContext(" + newc + ")");
    }
    Context oldc = (Context) threadContext.get();
    // The previous value is returned so a caller can put it back once its component's work is
    // done.
    threadContext.set(newc);
    return oldc;
  }



  protected static void log(String s) {
    MelneTixNamingManager.log(s);
  }

  protected static void log(String m, Object[] args) {
    MelneTixNamingManager.log(m, args);
  }


}
