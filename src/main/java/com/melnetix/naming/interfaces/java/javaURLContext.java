/*
 * Implements a JNDI Context for names under the "java:" URL scheme by handing each operation to
 * another context chosen from the name. Each String method calls findContextFor, which strips
 * "java:" through getRelativeName and picks a target. UserTransaction names go to the
 * InitialContext from ContainerNamingManager, comp/env names go to the calling thread's component
 * context, and all other names go to a NamingContext over the shared JAVA_ROOT server, cached per
 * provider URL. The ResolveResult carries that target and the remaining name, and the same
 * operation is then invoked on the target. The Name overloads only convert to String and call the
 * String versions.
 */
package com.melnetix.naming.interfaces.java;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.naming.interfaces.NamingContext;
import com.melnetix.naming.interfaces.NamingParser;
import com.melnetix.naming.jndi.ContainerNamingManager;
import com.melnetix.naming.server.NamingServer;

import java.util.HashMap;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ResolveResult;

/**
 * <p>Title: javaURLContext</p>
 *
 * <p>Description:java:URL context.
 * 提供java:下的上下文查找、创建、列举操作
 *
 *
 */
public class javaURLContext implements Context {

  private static LogChannel logChannel = Logger.getCentralLogger().getChannel(
      "Naming Service");

  private static final String JAVA_URL = "java:";
  private static final String COMP_PREFIX = "comp";
  private static final String URL_PREFIX = JAVA_URL + "comp/";
  private static final String ENV_PREFIX = "env";

  /**
   * Built once in the static block below. If the NamingServer constructor throws, the error is
   * logged and the field holds null. The assignment sits in finally so the final field is assigned
   * exactly once on both paths.
   */
  private static final NamingServer JAVA_ROOT;
  static {
    NamingServer ns = null;
    try {
      ns = new NamingServer();
    }
    catch (NamingException e) {
      logChannel.write(3, "Can't init Context of \"java:\"");
      e.printStackTrace();
    }
    finally {
      JAVA_ROOT = ns;
    }
  }

  /**
   * 管理以java:为url上下文的分命名空间，所有上下文共用同一个NamingServer
   */
  private static HashMap namingContexts = new HashMap();
  /**
   * 上下文操作时传入的环境变量
   */
  protected Hashtable env;
  /**
   * Shared by every instance. Both getNameParser overloads return it whatever name is passed, and
   * composeName(Name, Name) uses it to turn the composed string back into a Name.
   */
  protected static final NameParser parser = new NamingParser();
  /**
   * <p>Description:java:URL context</p>
   *
   *
   */

  public javaURLContext(Hashtable env) {
    // The caller's table is cloned, a shallow Hashtable copy, so adding or removing keys in it
    // later does not change this context. A null env stays null until addToEnvironment or
    // getEnvironment creates an empty table.
    this.env = (env != null)
               ? (Hashtable)env.clone()
               : null;
  }

  /**
   * 查找指定名字对象
   *
   * @param name Name
   * @return Object
   * @throws NamingException
   */
  public Object lookup(Name name) throws NamingException {
    return lookup(name.toString());
  }

  /**
   * 查找指定名字对象
   *
   * @param name String
   * @return Object
   * @throws NamingException
   */
  public Object lookup(String name) throws NamingException {
    // An empty name yields a fresh javaURLContext over the same environment instead of going
    // through findContextFor, which would reject "" because it lacks the "java:" prefix.
    if (name.length() == 0) {
      return new javaURLContext(env);
    }
    // For example "java:comp/env/jdbc/ds" resolves to the thread's component context with
    // remaining name "jdbc/ds", and that context performs the actual lookup.
    ResolveResult res = findContextFor(name);
    // 查找名字对象的逻辑委派到解析出的上下文完成
    return ( (Context) res.getResolvedObj()).lookup(res.getRemainingName().
        toString());
  }

  public void bind(Name name, Object obj) throws NamingException {
    bind(name.toString(), obj);
  }

  /**
   * 绑定操作
   *
   * @param name String
   * @param obj Object
   * @throws NamingException
   */
  public void bind(String name, Object obj) throws NamingException {
    log("javaURLContext.bind(" + name + ")");
    ResolveResult res = findContextFor(name);
    ( (Context) res.getResolvedObj()).bind(res.getRemainingName().toString(), obj);
  }

  public void rebind(Name name, Object obj) throws NamingException {
    rebind(name.toString(), obj);
  }

  public void rebind(String name, Object obj) throws NamingException {
    log("javaURLContext.rebind(" + name + ")");
    ResolveResult res = findContextFor(name);
    ( (Context) res.getResolvedObj()).rebind(res.getRemainingName().toString(), obj);
  }

  public void unbind(Name name) throws NamingException {
    unbind(name.toString());
  }

  public void unbind(String name) throws NamingException {
    log("javaURLContext.unbind(" + name + ")");
    ResolveResult res = findContextFor(name);
    ( (Context) res.getResolvedObj()).unbind(res.getRemainingName().toString());
  }

  public void rename(Name oldName, Name newName) throws NamingException {
    rename(oldName.toString(), newName.toString());
  }

  /**
   * Both names are resolved independently, and the two targets must be the very same Context
   * object, compared by identity. For example, renaming "java:comp/env/a" to "java:b" pairs the
   * component context with a cached NamingContext and throws.
   */
  public void rename(String oldName, String newName) throws NamingException {
    log("javaURLContext.rename(" + oldName + "," + newName + ")");
    ResolveResult res = findContextFor(oldName);
    Context ctx = (Context) res.getResolvedObj();
    ResolveResult newRes = findContextFor(newName);
    if (ctx != (Context) newRes.getResolvedObj()) {
      throw new NamingException("Can't rename between different naming server!");
    }
    // The remaining names are passed as Name objects, so the target's rename(Name, Name) overload
    // is the one that runs.
    ctx.rename(res.getRemainingName(), newRes.getRemainingName());
  }

  public NamingEnumeration list(Name name) throws NamingException {
    return list(name.toString());
  }

  /**
   * 列举目录下节点
   *
   * @param name String
   * @return NamingEnumeration
   * @throws NamingException
   */
  public NamingEnumeration list(String name) throws NamingException {
    log("javaURLContext.list(" + name + ")");
    ResolveResult res = findContextFor(name);
    return ( (Context) res.getResolvedObj()).list(res.
        getRemainingName().toString());
  }

  public NamingEnumeration listBindings(Name name) throws NamingException {
    return listBindings(name.toString());
  }

  /**
   * 列举目录下节点
   *
   * @param name String
   * @return NamingEnumeration
   * @throws NamingException
   */
  public NamingEnumeration listBindings(String name) throws NamingException {
    log("javaURLContext.listBindings(" + name + ")");
    ResolveResult res = findContextFor(name);
    return ( (Context) res.getResolvedObj()).listBindings(res.
        getRemainingName().toString());
  }

  public void destroySubcontext(Name name) throws NamingException {
    destroySubcontext(name.toString());
  }

  /**
   * 不支持销毁子上下文
   *
   * @param name String
   * @throws NamingException
   */
  public void destroySubcontext(String name) throws NamingException {
    log("javaURLContext.destroySubcontext(" + name + ")");
    // Every call throws here after the log call, whatever the name.
    throw new OperationNotSupportedException("destroySubcontext() not supported");
  }

  public Context createSubcontext(Name name) throws NamingException {
    return createSubcontext(name.toString());
  }

  /**
   * 创建子上下文
   *
   * @param name String
   * @return Context
   * @throws NamingException
   */
  public Context createSubcontext(String name) throws NamingException {
    log("javaURLContext.createSubcontext(" + name + ")");
    ResolveResult res = findContextFor(name);
    return ( (Context) res.getResolvedObj()).createSubcontext(res.
        getRemainingName().toString());
  }

  public Object lookupLink(Name name) throws NamingException {
    return lookupLink(name.toString());
  }

  /**
   * 查找链接
   *
   * @param name String
   * @return Object
   * @throws NamingException
   */
  public Object lookupLink(String name) throws NamingException {
    log("javaURLContext.lookupLink(" + name + ")");
    // Handled like lookup: an empty name returns a new context over the same environment.
    if (name.length() == 0) {
      return new javaURLContext(env);
    }
    ResolveResult res = findContextFor(name);
    return ( (Context) res.getResolvedObj()).lookupLink(res.getRemainingName().
        toString());
  }

  public NameParser getNameParser(Name name) throws NamingException {
    return parser;
  }

  public NameParser getNameParser(String name) throws NamingException {
    return parser;
  }

  public Name composeName(Name name, Name prefix) throws NamingException {
    // The names are composed as strings through the String overload, then parsed back with the
    // shared parser.
    return parser.parse(composeName(name.toString(), prefix.toString()));
  }

  public String composeName(String name, String prefix) throws NamingException {
    log("javaURLContext.composeName(" + name + "," + prefix + ")");
    // Only name is resolved through findContextFor. The prefix is passed unchanged to the resolved
    // context.
    ResolveResult res = findContextFor(name);
    return ( (Context) res.getResolvedObj()).composeName(res.getRemainingName().
        toString(), prefix);
  }

  /**
   * The table is created on first use. The return value is the previous value for propName, or
   * null. Hashtable.put throws NullPointerException for a null key or value.
   */
  public Object addToEnvironment(String propName, Object propVal) throws
      NamingException {
    log("javaURLContext.addToEnvironment(" + propName + ")");
    if (env == null) {
      env = new Hashtable();
    }
    return env.put(propName, propVal);
  }

  public Object removeFromEnvironment(String propName) throws NamingException {
    log("javaURLContext.removeFromEnvironment(" + propName + ")");
    if (env == null) {
      return null;
    }
    return env.remove(propName);
  }

  /**
   * Returns the live table, not a copy, so changes the caller makes affect later provider-URL
   * lookups in findContextFor.
   */
  public Hashtable getEnvironment() throws NamingException {
    log("javaURLContext.getEnvironment()");
    if (env == null) {
      env = new Hashtable();
    }
    return env;
  }

  public void close() throws NamingException {
    // After close, findContextFor looks up the cache with a null provider URL, and getEnvironment
    // hands back a new empty table.
    this.env = null;
  }

  public String getNameInNamespace() throws NamingException {
    // The same "java:comp/" string is returned for every instance, whatever was resolved through
    // it.
    return URL_PREFIX;
  }


  /**
   * The body is empty, so the log calls in this class produce no output.
   */
  void log(String s) {
  }

  /**
   * The branch order matters. The UserTransaction test comes first, so
   * "java:comp/env/UserTransaction" goes to the initial context as
   * "javax.transaction.UserTransaction" rather than to the component context.
   */
  private ResolveResult findContextFor(String name) throws NamingException {
    String localName = getRelativeName(name);
    String originName = localName;

    Context ctx = null;
    // The test is a suffix match on the whole relative name, so any prefix before UserTransaction
    // is discarded and replaced by the fixed name.
    if (localName.endsWith("UserTransaction")) {
      ctx = ContainerNamingManager.getInitialContext();
      localName = "javax.transaction.UserTransaction";
    }
    else if (localName.startsWith(COMP_PREFIX)) {

      // The name must be "comp/env" itself or a name below it.
      if (localName.equals(COMP_PREFIX + "/" + ENV_PREFIX) ||
          localName.startsWith(COMP_PREFIX + "/" + ENV_PREFIX + "/")) {
        // This is null when the current thread has not set a component context. The null check
        // further down then turns that into NameNotFoundException.
        ctx = ContainerNamingManager.getComponentContext();
        // The component context is the comp/env context itself, so it receives the rest of the
        // name.
        localName = originName.substring((COMP_PREFIX + "/" + ENV_PREFIX).length());
        // Worked example: "comp/env/jdbc/ds" leaves "/jdbc/ds" after the eight characters of
        // "comp/env", which becomes "jdbc/ds". Plain "comp/env" leaves "", which addresses the
        // component context itself.
        if (localName.startsWith("/")) {
          localName = localName.substring(1);
        }

      }
      else {
        // Reached for names such as "comp/other", and also for "components/x", because that name
        // passes the earlier "comp" prefix test.
        throw new NamingException("Only support java:" + COMP_PREFIX + "/" +
                                  ENV_PREFIX + " : " + name);
      }
    }
    else {
      ctx = null;
      // A null env or a missing PROVIDER_URL gives a null key. HashMap accepts a null key, so all
      // such callers share one entry.
      String providerUrl = (env != null)
                           ? (String)env.get(javax.naming.Context.PROVIDER_URL)
                           : null;
      // Holding the map's lock across get and put means concurrent callers with the same URL share
      // one NamingContext.
      synchronized (namingContexts) {
        ctx = (NamingContext) namingContexts.get(providerUrl);
        if (ctx == null) {
          // The cached context keeps the env of the instance that created it first; later
          // instances with the same URL reuse it as it is.
          ctx = new NamingContext(env, null, JAVA_ROOT);
          namingContexts.put(providerUrl, ctx);
        }
      }
    }
    if (ctx == null) {
      logChannel.write(7, "No context for this component");
      throw new NameNotFoundException("No context for this component");

    }

    return new ResolveResult(ctx, localName);
  }

  private String getRelativeName(String name) throws NamingException {

    // Every name must carry the "java:" scheme, so relative names such as "comp/env/x" fail here
    // with NameNotFoundException.
    if (!name.startsWith(JAVA_URL)) {
      logChannel.write(7, "relative name!" + name);
      throw new NameNotFoundException("Invalid name:" + name);
    }
    String relativeName = name.substring(JAVA_URL.length());
    // 名字可能以/comp/开头，去掉开头的"/"
    if (relativeName.startsWith("/comp/")) {
      relativeName = relativeName.substring(1);
    }
    return relativeName;
  }

}
