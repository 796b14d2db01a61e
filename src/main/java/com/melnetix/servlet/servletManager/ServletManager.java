/*
 * Keeps a table of named web applications keyed by servlet ID, each holding a document root, URL
 * context paths, WAR settings and request-rate statistics, and drives a TabascoAdapter to
 * register, serve and remove their contexts. A caller adds an entry, records at least one context
 * path and optionally WAR settings, then starts it, which hands the first path and those settings
 * to the adapter. service counts each hit and forwards the request to the adapter. A daemon thread
 * started by the constructor wakes once a minute to turn hit counts into requests-per-minute
 * samples in a one-day ring buffer, then checks the log file and license fields. destroy stops and
 * deletes every entry, shuts the adapter down and ends that thread.
 */
package com.melnetix.servlet.servletManager;

import com.pelbevia.MelneTix;
import com.pelbevia.http.MimeType;
import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.logging.StandardLogger;
import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.i18n.ResManager;
import com.melnetix.servlet.ServletIOException;
import com.melnetix.servlet.connectionMethods.Channel;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.MelneTixDirector.MelneTixDirectorProtocol;
import com.melnetix.servlet.webpipe.MelneTixRequest;
import com.melnetix.util.LicenseDecoder;
import com.melnetix.webbase.startup.TabascoAdapter;
import com.melnetix.webpipe.core.Request;
import com.melnetix.webpipe.core.Response;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;

/**
 * Implements Runnable so that run can serve as the per-minute sampling loop that the constructor
 * starts on its own thread.
 */
public class ServletManager
    implements Runnable {
  public static final String SESSION_MANAGER_KEY = "com.melnetix.session.manager";

  /**
   * Sizes both history arrays of every entry, 60 * 24 = 1440 slots, and is the value at which ring
   * indices wrap back to zero.
   */
  private static final int RPMBufferSize = 60 * 24; // history length: one day of per-minute samples

  private static final String SERVER_INFO_DISPLAY = "MelneTix Tongserver";
  private Hashtable contextByKey = new Hashtable();
  private LogChannel logChannel;

  /**
   * Maps servlet ID to TableEntry; run and destroy iterate it while holding the manager's lock, so
   * the entries cannot change under them.
   */
  private Hashtable myTable;

  /**
   * Mutable per-application record; its counters and history are read and written under the
   * manager's lock.
   */
  class TableEntry {
    // Default properties
    String docRoot;
    String description;
    /**
     * Raised by service and by get(id, true), and cleared only by resetRefCount.
     */
    int refCount;
    LogChannel logChannel;
    Servlet servlet;
    Date createTime;
    /**
     * Hits since RPM_startTime; run divides it by the elapsed minutes and then zeroes it.
     */
    int RPM_counter; // Request Per Minute
    long RPM_startTime;
    /**
     * Holds -1 after add or start until the first sampling pass stores a real rate.
     */
    double RPM_current;
    double RPM_max;
    Date RPM_maxTime;

    // History Data Structure
    double[] historyRPM;
    /**
     * Parallel to historyRPM; historyStart indexes the oldest sample and historyNum counts stored
     * samples, from 0 up to 1440.
     */
    long[] historyWhen;
    int historyStart;
    int historyNum;

    // Servlet state
    Vector paths;
    boolean started;
    /**
     * Null until recordWarOnlySettings fills them for this ID.
     */
    String defaultSessionTimeout, isWorkDirPersistent, isDefaultDirectoryDisplayed, vhost, vhostAliases;
  }

  private MimeType myMime = new MimeType();
  private Thread RPM_thread;
  private boolean RPM_stayAlive;

  /**
   * Applied by recordWarOnlySettings when the matching argument is null or empty.
   */
  private static String defaultSessionTimeOutDefault = "30"; // minutes
  private static String isWorkDirPersistentDefault = "false";
  private static String isDefaultDirectoryDisplayedDefault = "true";

  /**
   * Stores the base and passes it on to the adapter before logging the change.
   */
  public void setWorkDir(String wd) {
    workDir = wd;
    ta.setWorkDirBase(wd);
    String m = rez.format("Work dir base set to \"{0}\"", wd);
    logChannel.write(7, m);
  }

  public void setHomeDir(String hd) {
    homeDir = hd;
    ta.setHomeDir(hd);
  }

  /**
   * Builds the table and log channel, starts the sampling thread, then creates the adapter and
   * resources; the thread first sleeps a full minute before it touches any of them.
   */
  public ServletManager() {
    myTable = new Hashtable();
    logChannel = Logger.getCentralLogger().getChannel("Tongserver");

    RPM_thread = new Thread(this);
    // A daemon thread does not keep the JVM running once other threads finish.
    RPM_thread.setDaemon(true);
    RPM_stayAlive = true;
    RPM_thread.start();

    try {
      // Failure to create the adapter is logged, not rethrown, so construction still completes.
      ta = new TabascoAdapter();
    }
    catch (Exception e) {
      logChannel.write(3, "Failed to create TabascoAdapter!", e);
    }

    rez = ResManager.getResManager(getClass());

  }

  /**
   * Initializes and runs the Tabasco adapter so that it accepts calls like addContext.
   **/
  public void startTabasco() {
    // init must run before execute so the adapter can accept addContext calls.
    try {
      ta.init();
      ta.execute();
    }
    catch (Exception e) {
      logChannel.write(3, "Failed to start the web engine.", e);
    }
  }

  /**
   * Runs in two passes so that every started entry is stopped before any entry is removed; a stop
   * failure is logged and the pass moves on to the next key.
   */
  public synchronized void destroy() {
    Enumeration e;
    // first stop all of them
    e = myTable.keys();
    TableEntry te;
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      try {
        te = (TableEntry) myTable.get(k);
        if (te != null) {
          if (te.started) {
            stop(k);
          }
        }
      }
      catch (ServletException ee) {
        String m = rez.format("Failed to stop {0}.", k);
        logChannel.write(7, m, ee);
      }
    }
    // then, remove them
    e = myTable.keys();
    while (e.hasMoreElements()) {
      String k = (String) e.nextElement();
      try {
        delete(k);
      }
      catch (ServletException ee) {
        String m = rez.format("Failed to delete {0}.", k);
        logChannel.write(7, m, ee);
      }
    }
    // The web engine stops its contexts and closes its pools.
    try {
      // The adapter is shut down only after all entries have been stopped and deleted.
      ta.shutdown();
    }
    catch (Exception ee) {
      logChannel.write(7, "Failed to shut down the web engine.", ee);
    }
    // Clearing the flag before interrupting means the woken thread sees it false right after its
    // sleep and returns.
    RPM_stayAlive = false;
    RPM_thread.interrupt();
  }

  // This thread periodically recompute the Request Per Minute
  // for all the servlets
  public void run() {
    // One sampling period; the rate computed below is expressed per 60000 ms.
    final int sleepIntervalInMilliSec = 60000;
    while (RPM_stayAlive) {
      long d = System.currentTimeMillis();
      // An interrupt cuts the sleep short, so the loop goes back to sleep until a full period has
      // passed since d; for example, woken after 20 s, 20000 < 60000, so it sleeps again.
      while (RPM_stayAlive) { // to deal with interruption
        try {
          Thread.sleep(sleepIntervalInMilliSec);
        }
        catch (InterruptedException exc) {}
        if (!RPM_stayAlive)
          return;
        if ( (System.currentTimeMillis() - d) >= sleepIntervalInMilliSec)
          break;
      }
      double r;
      synchronized (this) {
        long t = System.currentTimeMillis();
        for (Enumeration e = myTable.keys(); e.hasMoreElements(); ) {
          String k = (String) e.nextElement();
          TableEntry te = (TableEntry) myTable.get(k);
          // calculate request per minute 
          double f = (double) (t - te.RPM_startTime) / 60000.0;
	  r = (double) te.RPM_counter / f;

          te.RPM_current = r;

          // A new peak also records the wall-clock time at which it was reached.
          if (te.RPM_current > te.RPM_max) {
            te.RPM_max = te.RPM_current;
            te.RPM_maxTime = new Date();
          }
          // Opens a new counting window at the same instant t used for this sample.
          te.RPM_counter = 0;
          te.RPM_startTime = t;
          // Record History
          int x = te.historyStart + te.historyNum;
          if (x >= RPMBufferSize)
            x = x - RPMBufferSize;
          te.historyRPM[x] = r;
          te.historyWhen[x] = t;
          te.historyNum++;
          if (te.historyNum > RPMBufferSize) {
            te.historyStart++;
            if (te.historyStart >= RPMBufferSize)
              te.historyStart = 0;
            te.historyNum = RPMBufferSize;
          }

        }
        // The cast requires the central logger to be a StandardLogger, or it throws
        // ClassCastException.
        Logger logger = Logger.getCentralLogger();
        if (logger != null) {
          ( (StandardLogger) logger).checkLogFile(); // once every minute
        }
        //每分钟作许可检查
        if (MelneTix.customerName == null ||
            "".equalsIgnoreCase(MelneTix.customerName.trim())) {
          System.out.println(
              "  *********************  Notice  *********************");
          System.out.println("    Invalid lisence file !!! ");
          System.out.println("    System exit !!!");
          System.out.println(
              "  ****************************************************\n");
          try {
            System.in.read();
          }
          catch (Exception _ex) {
          }
          System.exit(1);
        }
        // For demo licenses the current date string is compared with expireDate using
        // String.compareTo, and any later current date exits the same way.
        if (MelneTix.isDemoVersion) {
          String d1 = LicenseDecoder.getCurrentDate();
          String d2 = MelneTix.expireDate;
          if (d1.compareTo(d2) > 0) {
            System.out.println(
                "  *********************  Notice  *********************");
            System.out.println("    Evaluation date expired at: " +
                LicenseDecoder.formatDate(d2));
            System.out.println("    System exit !!!");
            System.out.println(
                "  ****************************************************\n");
            try {
              System.in.read();
            }
            catch (Exception _ex) {
            }
            System.exit(1);
          }
        }

      }
    }
  }

  //adds a servlet to the servletManager
  public synchronized void add(String name, String docRoot, String description,
                               MelneTixAppInfo appInfo) throws
      ServletException {
    // Builds a fresh entry; putting it under an existing name replaces the earlier entry, while
    // appInfo is replaced only when a non-null one is given.
    TableEntry te = new TableEntry();
    // A missing document root defaults to "/".
    if (docRoot == null)
      docRoot = "/";
    te.docRoot = docRoot.trim();
    te.description = description;
    te.refCount = 0;
    te.servlet = null;
    te.createTime = null;

    te.RPM_counter = 0;
    // The rate window starts at creation, so the first sample covers the time since add.
    te.RPM_startTime = System.currentTimeMillis();
    te.RPM_current = -1;
    te.RPM_max = -1;
    te.RPM_maxTime = null;
    //Create History structure
    te.historyRPM = new double[RPMBufferSize];
    te.historyWhen = new long[RPMBufferSize];
    te.historyStart = 0;
    te.historyNum = 0;
    // Each application logs to its own channel named by its ID.
    te.logChannel = Logger.getCentralLogger().getChannel(name);
    te.paths = new Vector();
    te.started = false;

    te.defaultSessionTimeout = null;
    te.isWorkDirPersistent = null;
    te.isDefaultDirectoryDisplayed = null;

    myTable.put(name, te);
    if (appInfo != null) {
      this.appInfo.put(name, appInfo);
    }
  }

  /**
   * Maps servlet ID to MelneTixAppInfo; createContext passes it to the adapter, and delete removes
   * it.
   */
  private Hashtable appInfo = new Hashtable();

  /**
   * Joins ID and path with " - "; ("shop", "/") gives "shop - ", ("shop", "/a") gives "shop - /a",
   * and a null path gives "shop -  ? ".
   */
  private String buildKey(String servletID, String ContextPath) {
    if (ContextPath == null)
      ContextPath = " ? "; // placeholder that cannot form a servlet ID
    else if (ContextPath.equals("/"))
      ContextPath = "";
    StringBuffer sb = new StringBuffer(80);
    sb.append(servletID);
    sb.append(" - ");
    sb.append(ContextPath);
    return sb.toString();
  }

  /**
   * Appends the trimmed prefix, duplicates included; an unknown ID is ignored, and url_prefix must
   * be non-null for the trim.
   */
  public void recordContextPath(String id, String url_prefix) throws
      ConnectionMethodException {
    String trimmedPath = url_prefix.trim();
    TableEntry te = (TableEntry) myTable.get(id);
    if (te != null) {
      te.paths.addElement(trimmedPath);
    }
  }

  /**
   * A started application is stopped first, with any failure only logged, so its context leaves
   * the adapter while the first path still names it.
   */
  public void removeContextPath(String id, String url_prefix) {
    String trimmedPath = url_prefix.trim();
    TableEntry te = (TableEntry) myTable.get(id);
    if (te != null) {
      if (te.started) {
        try {
          stop(id);
        }
        catch (Exception e) {
          logChannel.write(3,
                           rez.format("删除应用{0}通道出错.", id), e);
        }

      }
      // Removes every match, ignoring case; the --i step re-checks the element that shifted into
      // slot i, so ["/a","/A","/b"] minus "/a" leaves ["/b"].
      for (int i = 0; i < te.paths.size(); ++i) {
        if ( ( (String) te.paths.elementAt(i)).equalsIgnoreCase(trimmedPath)) {
          te.paths.removeElementAt(i);
          --i;
        }
      }
    }
  }

  /**
   * recordWarOnlySettings
   *
   * @param id String
   * @param defaultSessionTimeout String
   * @param isWorkDirPersistent String
   * @param isDefaultDirectoryDisplayed String
   * @param vhost String
   * @param vhostAliases String
   */
  public void recordWarOnlySettings(String id, String defaultSessionTimeout,
                                    String isWorkDirPersistent,
                                    String isDefaultDirectoryDisplayed,
                                    String vhost, String vhostAliases) {
    // Null or empty values fall back to the static defaults; for example, an empty timeout becomes
    // "30".
    if (defaultSessionTimeout == null || defaultSessionTimeout.length() == 0) {
      defaultSessionTimeout = defaultSessionTimeOutDefault;
    }
    if (isWorkDirPersistent == null || isWorkDirPersistent.length() == 0) {
      isWorkDirPersistent = isWorkDirPersistentDefault;
    }
    if (isDefaultDirectoryDisplayed == null ||
        isDefaultDirectoryDisplayed.length() == 0) {
      isDefaultDirectoryDisplayed = isDefaultDirectoryDisplayedDefault;
    }

    TableEntry te = (TableEntry) myTable.get(id);
    if (te != null) {
      te.defaultSessionTimeout = defaultSessionTimeout;
      te.isWorkDirPersistent = isWorkDirPersistent;
      te.isDefaultDirectoryDisplayed = isDefaultDirectoryDisplayed;

      // Blank host names are stored as null, so the adapter receives null rather than whitespace.
      if (vhost != null && vhost.trim().equalsIgnoreCase(""))
        vhost = null;
      if (vhostAliases != null && vhostAliases.trim().equalsIgnoreCase(""))
        vhostAliases = null;

      te.vhost = vhost;
      te.vhostAliases = vhostAliases;
    }
  }

  /**
   * Starts each entry whose status reports runOnInit; a ServletException from one start is logged
   * and the loop moves on, while any other exception ends the loop and is rethrown naming the ID
   * at index i.
   */
  public void startAllContexts() throws ServletException {
    String[] servs = null;
    int i = 0;
    try {
      servs = getServletIDs();
      for (; i != servs.length; i++) {
        if (getStatus(servs[i]).runOnInit) {
          try {
            start(servs[i]);
          }
          catch (ServletException e) {
            String m = rez.format("Failed to start context {0}.", servs[i]);
            logChannel.write(3, m);
          }
        }
      }
    }
    catch (Exception e) {
      String m = rez.format("Error starting Context {0}.", servs[i]);
      logChannel.write(7, m, e);
      throw new ServletException(m, e);
    }
  }

  /**
   * add to Tabasco or other underlying connection - if needed.
   **/
  private boolean buildContext(String servletID) throws ServletException {
    // Refuses an entry with no recorded paths, because createContext reads path 0 as the prefix.
    ServletStatus status = getStatus(servletID);

    if (status.paths.size() == 0) {
      String m = rez.format(
          "No path set for context {0}. Make sure there is a valid connection for the app.",
          servletID);
      logChannel.write(3, m);
      throw new ServletException(m);
    }
    // createContext is called once for each recorded path, each time with the same ID.
    for (int i = 0; i != status.paths.size(); i++) {
      String ContextPath = (String) status.paths.elementAt(i);
      if (ContextPath.equals("/") || ContextPath.equals(""))
        ContextPath = "";
      createContext(servletID);
    }
    return true;
  }

  /**
   * create a single path for a single app with underlying Tabasco
   **/
  private boolean createContext(String servletID) {
    String prefix = "/" + servletID;
    // The prefix is the first recorded path, the same one stop passes to removeContext, so adding
    // and removing a context name the same prefix.
    prefix = getPrefix(servletID);
    // The stored strings are converted here: the timeout is parsed to an int and both flags to
    // booleans.
    ta.addContext(servletID, prefix, getDocRoot(servletID),
                  getDefaultSessionTimeout(servletID),
                  getWorkDirPersistent(servletID),
                  getDirectoryDisplayed(servletID), getVhost(servletID),
                  getVhostAliases(servletID),
                  (MelneTixAppInfo) appInfo.get(servletID));
    return true;
  }

  /**
   * Dispatches a request to the Tabasco adapter for the channel's servlet.
   */
  public void service(Channel chan, Request req,
                      Response resp) throws Exception {
    String id = chan.getServletID();
    String ContextPath = chan.getURLPrefix();

    String reqURI = req.getRequestURI();
    TableEntry te = (TableEntry) myTable.get(id);
    // Counters are bumped under the manager's lock because run reads and zeroes them under that
    // same lock.
    synchronized (this) {
      te.refCount++;
      te.RPM_counter++;
    }
    logChannel.write(7, "Got a hit URL is " + reqURI);
    logChannel.write(7, "Servlet ID is " + id);
    // Mapping "/" to "" makes a root context take the whole URI as path info.
    if (ContextPath.equals("/"))
      ContextPath = "";
    // the path info is the part of the request URI after the context path
    String pathInfo = reqURI.substring(0, ContextPath.length());
    // Path info is the URI past the context prefix; with prefix "/shop" and URI "/shop/cart" it is
    // "/cart", and with prefix "/" it is "/shop/cart".
    pathInfo = reqURI.substring(ContextPath.length(), reqURI.length());

    req.setPathInfo(pathInfo);
    req.setRequestURI(reqURI);
    if (req instanceof MelneTixRequest) {
      try {
        req.setResponse(resp);
        resp.setRequest(req);

        // A status of 400 or higher already set on the response ends it here and recycles both
        // objects without calling the adapter.
        if (resp.getStatus() >= 400) {
          resp.finish();
          req.recycle();
          resp.recycle();
          return;
        }

        if (req.getProtocol() == null) { //we are serving HTTP0.9
          resp.setOmitHeaders(true);
        }

        // Requests arriving through the director protocol adapter go to serviceDirector; all
        // others go to service.
        if (req.getRequestAdapter() instanceof MelneTixDirectorProtocol) {
          ta.serviceDirector(req, resp, id);
        }
        else {
          ta.service(req, resp, id);
        }

        // finish response
        resp.finish();
        resp.endResponse();

      }
      catch (ServletIOException e) {}
      catch (Exception e) {
        // Other exceptions are logged with the URI and ID and not rethrown, while a
        // ServletIOException is dropped without logging.
        String m =
            rez.format(
                "Exception while handeling request \"{0}\" for servlet {1}.",
                req.getRequestURI(), id);
        logChannel.write(3, m, e);
      }
    }
    else {
      // Only MelneTixRequest objects are dispatched; any other request type is logged and this
      // method writes nothing to the response.
      String s =
          rez.format("Could not set session manager unexpected request type for {0}.",
                     id);
      logChannel.write(3, s);
    }
  }

  /**
   * Starts the specified servlet.
   */
  public synchronized void start(String servletID) throws ServletException {
    // Requires a known, not yet started entry with at least one path; each failed check logs at
    // level 4 and throws.
    String log = rez.format("Starting servlet/application {0} ", servletID);
    logChannel.write(6, log);

    TableEntry te = (TableEntry) myTable.get(servletID);
    if (te == null) {
      log = rez.format("尝时启动非法的servlet id {0}.", servletID);
      logChannel.write(4, log);
      String s = rez.format("不能启动. Servlet id {0} 没有找到", servletID);
      throw new ServletException(s);
    }
    if (te.started) {
      log = rez.format("尝试启动已启动的servlet id {0}.", servletID);
      logChannel.write(4, log);
      String s = rez.format("不能启动. Servlet id {0} 没有找到", servletID);
      throw new ServletException(s);
    }
    if (te.paths.size() == 0) {
      log = rez.format("通道必须在Web应用: {0}之前被创建.", servletID);
      logChannel.write(4, log);
      throw new ServletException(log);
    }
    // The context is built before the entry is marked started, so if buildContext throws, started
    // stays false.
    buildContext(servletID);
    te.started = true;
    te.createTime = new Date();
    // Counters restart so the first rate after a start covers only the time since start.
    te.RPM_counter = 0;
    te.RPM_startTime = System.currentTimeMillis();
    te.RPM_current = -1;
    te.RPM_max = -1;
    te.RPM_maxTime = null;
  }

  /**
   * Stops the specified servlet.
   */
  public synchronized void stop(String servletID) throws ServletException {
    // Requires a known, started entry; if the adapter fails to remove the context, started stays
    // true and the failure is rethrown.
    String s = rez.format("Stopping {0}", servletID);
    logChannel.write(6, s);

    TableEntry te = (TableEntry) myTable.get(servletID);
    if (te == null) {
      s = rez.format("尝试停止非法的Servlet id {0}.", servletID);
      logChannel.write(4, s);
      s = rez.format("不能停止. Servlet ID {0}没有找到.", servletID);
      throw new ServletException(s);
    }
    if (!te.started) {
      s = rez.format("尝试停止已经停止的servlet id {0}.", servletID);
      logChannel.write(4, s);
      s = rez.format("不能停止. Servlet ID {0}已经停止.", servletID);
      throw new ServletException(s);
    }

    // deregister the context from Tabasco
    try {
      ta.removeContext(servletID, getPrefix(servletID));
    }
    catch (Exception e) {
      s = rez.format("Failed to stop {0}.", servletID);
      logChannel.write(3, s, e);
      throw new ServletException(s, e);
    }
    te.started = false;
  }

  /**
   * Retrieves the servlet with the specified ID.
   */
  public synchronized Servlet get(String id) throws ServletException {
    // Counts the access, unlike get(id, false).
    return get(id, true);
  }

  /**
   * Retrieves the servlet with the specified ID, optionally counting the access.
   */
  public synchronized Servlet get(String id,
                                  boolean addToRefCount) throws ServletException {
    TableEntry te = (TableEntry) myTable.get(id);
    if (te == null) {
      String s = rez.format("无法取得. Servlet ID {0}没有找到.", id);
      throw new ServletException(s);
    }

    // Counts are raised only when the entry holds a servlet instance.
    if (addToRefCount && te.servlet != null) {
      te.refCount++;
      te.RPM_counter++;
    }
    return te.servlet;
  }

  /**
   * Shows the current status of the specified servlet.
   */
  public synchronized ServletStatus getStatus(String id) {
    // Returns null for an unknown ID; the other fields are copied, but paths is the entry's own
    // Vector, so changes made through status.paths reach the entry.
    TableEntry te = (TableEntry) myTable.get(id);
    if (te == null)
      return null;
    ServletStatus status = new ServletStatus();
    status.description = te.description;
    status.running = te.started;
    status.refCount = te.refCount;
    status.docRoot = te.docRoot;
    status.createTime = te.createTime;
    status.logChannel = te.logChannel;
    status.currentReqPerMinute = te.RPM_current;
    status.maxReqPerMinute = te.RPM_max;
    status.maxReqPerMinuteTime = te.RPM_maxTime;
    status.paths = te.paths;

    status.defaultSessionTimeOut = te.defaultSessionTimeout;
    status.isWorkDirPersistent = te.isWorkDirPersistent;
    status.isDefaultDirectoryDisplayed = te.isDefaultDirectoryDisplayed;
    status.vhost = te.vhost;
    status.vhostAliases = te.vhostAliases;

    return status;
  }

  /**
   * Get the stats of the servlet.
   */
  public synchronized ServletStatistics getStatistics(String id) {
    TableEntry te = (TableEntry) myTable.get(id);
    if (te == null)
      return null;
    ServletStatistics stats = new ServletStatistics();
    // Copies the ring oldest first; with start 6 and 1440 samples it reads slots 6 to 1439 and
    // then 0 to 5.
    stats.RPMValues = new double[te.historyNum];
    stats.RPMTimes = new long[te.historyNum];
    int x = te.historyStart;
    for (int i = 0; i < te.historyNum; i++) {
      stats.RPMValues[i] = te.historyRPM[x];
      stats.RPMTimes[i] = te.historyWhen[x];
      x++;
      if (x >= RPMBufferSize) {
        x = 0;
      }
    }
    return stats;
  }

  /**
   * Resets the statistics of the specified servlet.
   */
  public synchronized void resetStats(String servletID) throws
      ServletException {
    TableEntry te = (TableEntry) myTable.get(servletID);
    if (te == null) {
      String s = rez.format("尝试将非法的servlet id {0}状态重置.", servletID);
      logChannel.write(4, s);
      String s2 = rez.format("不能重置状态. Servlet {0} 没有找到.", servletID);
      throw new ServletException(s2);
    }

    // The peak is set back to the current rate, not to -1; with current 12 and max 40, max becomes
    // 12.
    te.RPM_max = te.RPM_current;
    te.RPM_maxTime = new Date();
  }

  /**
   * Removes the specified servlet from the table.
   */
  public synchronized void delete(String servletID) throws ServletException {
    // A started entry is stopped first; if stop throws, the entry and its appInfo stay in place.
    TableEntry te = (TableEntry) myTable.get(servletID);
    if (te == null) {
      String s = rez.format("尝试删除非法的servlet id {0}.", servletID);
      logChannel.write(4, s);
      String s2 = rez.format("不能删除. Servlet {0}没有找到.", servletID);
      throw new ServletException(s2);
    }
    if (te.started) {
      stop(servletID);
    }
    myTable.remove(servletID);
    appInfo.remove(servletID);
  }

  /**
   * Returns the IDs of all servlets registered with the servlet manager.
   */
  public synchronized String[] getServletIDs() {
    // A snapshot taken under the lock, in the Hashtable's unspecified key order.
    int size = myTable.size();
    String[] servletIDs = new String[size];
    Enumeration e = myTable.keys();
    for (int i = 0; i < size; i++)
      servletIDs[i] = (String) e.nextElement();
    return servletIDs;
  }

  /**
   * Returns the names of all servlets registered with the servlet manager.
   */
  public synchronized Enumeration getServletNames() {
    // Returns a live enumeration that the caller walks outside the manager's lock.
    return myTable.keys();
  }

  /**
   * Resets the servlet's reference count.
   */
  public synchronized void resetRefCount(String servletID) throws
      ServletException {
    TableEntry te = (TableEntry) myTable.get(servletID);
    if (te == null) {
      String s = rez.format("尝试将非法的servlet id {0}计数重置 .", servletID);
      logChannel.write(4, s);
      String s2 = rez.format("不能重置计数. Servlet {0}没有找到.", servletID);
      throw new ServletException(s2);
    }
    te.refCount = 0;
  }

  /*
   *  Methods used by connection modules
   */
  protected synchronized String getMimeType(String name) {
    return myMime.getType(name);
  }

  /**
   * Counts non-null servlets first and then fills an array of exactly that size, so the
   * enumeration holds no nulls.
   */
  protected synchronized Enumeration getServlets() {
    int size, i, j;

    size = myTable.size();
    j = 0;
    for (Enumeration e1 = myTable.elements(); e1.hasMoreElements(); ) {
      TableEntry te1 = (TableEntry) e1.nextElement();
      if (te1.servlet != null)
	j ++;
    }

    Servlet servlets[] = new Servlet[j];

    j = 0;
    Enumeration e = myTable.elements();
    for (i = 0; i < size; i++) {
      TableEntry te = (TableEntry) e.nextElement();
      if (te.servlet != null)
        servlets[j++] = te.servlet;
    }

    return new ServletEnum(servlets);
  }

  /**
   * Splits on commas and then on "="; "a=1,b" gives a="1" and b="", "a=1=2" keeps only "1", and
   * null gives an empty Properties.
   */
  private static synchronized Properties parsePropertyString(String str) {
    Properties props = new Properties();
    if (str == null)
      return props;

    StringTokenizer st = new StringTokenizer(str, ",");
    while (st.hasMoreTokens()) {
      String s = st.nextToken();
      StringTokenizer st1 = new StringTokenizer(s, "=");
      String property = st1.nextToken();
      String value = "";
      if (st1.hasMoreTokens())
        value = st1.nextToken();
      props.put(property, value);
    }
    return props;
  }

  public String getServerInfoString() {
    return SERVER_INFO_DISPLAY;
  }

  private String getDocRoot(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    return te.docRoot;
  }

  private String getPrefix(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    return (String) te.paths.elementAt(0);
  }

  /**
   * Only "true", in any case, yields true; null or any other text yields false.
   */
  private boolean getDirectoryDisplayed(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    if ("true".equalsIgnoreCase(te.isDefaultDirectoryDisplayed)) {
      return true;
    }
    else {
      return false;
    }
  }

  private boolean getWorkDirPersistent(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    if ("true".equalsIgnoreCase(te.isWorkDirPersistent)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * "30" gives 30; null or non-numeric text makes parseInt throw, and the method returns 0.
   */
  private int getDefaultSessionTimeout(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    try {
      return Integer.parseInt(te.defaultSessionTimeout);
    }
    catch (Exception e) {
      return 0;
    }
  }

  private String getVhost(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    return te.vhost;
  }

  private String getVhostAliases(String servletID) {
    TableEntry te = (TableEntry) myTable.get(servletID);
    return te.vhostAliases;
  }

  private String homeDir;
  private String workDir;
  /**
   * Receives every context add, remove, service and shutdown call made by this manager.
   */
  TabascoAdapter ta;
  /**
   * Formats log and exception messages, filling {0} and {1} from the arguments.
   */
  ResManager rez;

}
