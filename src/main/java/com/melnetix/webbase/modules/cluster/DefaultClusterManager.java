/*
 * Runs cluster membership for this server as an interceptor. On start it opens a multicast
 * heartbeat connection, loads the cluster applications and their node hosts from the conf file,
 * marks which node is this server, and registers periodic triggers with the time scheduler. The
 * reconfigure trigger is the only one that acts until both the node and application tables hold
 * entries. After that, heartbeat triggers broadcast this node's host and port, timeout triggers
 * mark silent peers failed, and received heartbeats mark them normal again. engineInit must run
 * before engineStart, because it creates both tables.
 */
package com.melnetix.webbase.modules.cluster;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.modules.scheduler.PeriodicTimeTrigger;
import com.melnetix.webbase.modules.scheduler.Target;
import com.melnetix.webbase.modules.scheduler.TimeScheduler;
import com.melnetix.webbase.modules.server.PoolTcpConnector;
import com.melnetix.webbase.util.InterceptorUtils;
import com.melnetix.webbase.util.marshal.ConfFile;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import com.melnetix.webbase.util.log.Log;

/**
 * Default cluster manager.
 *
 */
public class DefaultClusterManager
  extends BaseInterceptor
  implements ClusterManager, Target, HeartbeatListener {

  private static final String DEFAULT_CONFIG = "conf/melnetix_director.conf";

  /**
   * Default multicast group for heartbeats unless setMulticastAddress is called again.
   */
  private static final String DEFAULT_HEARTBEAT_ADDR = "236.231.123.100";
  public static final int DEFAULT_HEARTBEAT_PORT = 8801;

  /**
   * Weight and auth given to every node loaded from the conf file.
   */
  private static final int DEFAULT_WEIGHT = 1;
  private static final String DEFAULT_AUTH = "myPass";

  /**
   * Set once both tables are filled, and targetTriggered uses it to switch from reconfigure work
   * to heartbeat and timeout work.
   */
  private boolean configured = false;

  private static final int DEFAULT_HEARTBEAT_INTERVAL = 1;
  private TimeScheduler m_scheduler;

  /**
   * Seconds between heartbeat broadcasts, multiplied by 1000 for the scheduler.
   */
  private int m_heartbeatInterval = DEFAULT_HEARTBEAT_INTERVAL;
  /**
   * Seconds of silence before a peer is marked failed, which is 62 at the default interval, and
   * also the period of the timeout check, so a silent peer is marked failed between 62 and about
   * 124 seconds after its last heartbeat.
   */
  private int m_nodeTimeout = DEFAULT_HEARTBEAT_INTERVAL * 62;
  private InetAddress m_multicastAddress;
  private int m_mulitcastPort = DEFAULT_HEARTBEAT_PORT;

  private HeartbeatConnection m_hcon;

  private String m_configFile;
  private ClusterNode m_local;

  /**
   * Keyed by ClusterNodeKey so host case is ignored, with DefaultClusterNode values.
   */
  private Hashtable m_nodes;
  /**
   * Applications keyed by their prefix string.
   */
  private Hashtable m_apps;


  public DefaultClusterManager() {
    setMulticastAddress(DEFAULT_HEARTBEAT_ADDR);
  }

  public void setConfig(String configFile) {
    m_configFile = configFile;
  }

  public String getConfig() {
    return m_configFile;
  }

  public void setHeartbeatInterval(int interval) {
    m_heartbeatInterval = interval;
  }

  public int getHeartbeatInterval() {
    return m_heartbeatInterval;
  }

  /**
   * The name is resolved at once, and on failure the error is printed and the previous address is
   * kept, which is null at construction.
   */
  public void setMulticastAddress(String address) {
    try {
      m_multicastAddress = InetAddress.getByName(address);
    } catch (IOException ioe) {
      ioe.printStackTrace(System.err);
    }
  }

  public InetAddress getMulticastAddress() {
    return m_multicastAddress;
  }

  public void setMulitcastPort(int port) {
    m_mulitcastPort = port;
  }

  public int getMulitcastPort() {
    return m_mulitcastPort;
  }

  /**
   * The timeout check reads this each run, but engineStart reads it only once to set the trigger
   * period.
   */
  public void setClusterNodeTimeout(int timeout) {
    m_nodeTimeout = timeout;
  }

  public int getClusterNodeTimeout() {
    return m_nodeTimeout;
  }

  /**
   * The tables are created here rather than in the constructor, so engineStart and every lookup
   * depend on this having run.
   */
  public void engineInit(ContextManager cm) throws WebbaseException {
    super.engineInit(cm);
    m_nodes = new Hashtable();
    m_apps = new Hashtable();
  }

  /**
   * Errors while stopping are ignored; the triggers are removed and the node table is dropped, but
   * the application table is kept.
   */
  public void engineShutdown(ContextManager cm)
      throws WebbaseException {
    try {
      if (m_hcon != null)
        m_hcon.stop();
    } catch (Exception e) {}
    if (m_scheduler != null) {
      m_scheduler.removeTrigger("ClusterManager.ConfigureAppsTrigger");
      m_scheduler.removeTrigger("ClusterManager.HeartbeatTrigger");
      m_scheduler.removeTrigger("ClusterManager.ClusterNodeTimeoutTrigger");
    }
    m_nodes = null;
  }

  /**
   * Cached Class for the scheduler lookup, filled on first use.
   */
  static Class timeSchedulerClass;

  public void engineStart(ContextManager cm) throws WebbaseException {

    // A server that does not join the cluster removes itself from the interceptor chain and starts
    // nothing else.
    if (!cm.isAddToCluster()) {
      cm.removeInterceptor(this);
      return;
    }

    log("ClusterManager started.");

    // Any failure to open the heartbeat connection aborts start.
    try {
      m_hcon = new HeartbeatConnection(m_multicastAddress,
          m_mulitcastPort);
      m_hcon.setListener(this);
      m_hcon.start();
    } catch (Exception e) {
      throw new WebbaseException(e);
    }

    // configureApps catches its own configuration errors and leaves both tables empty, so
    // configured stays false below.
    configureApps();

    if (!m_nodes.isEmpty() && !m_apps.isEmpty()) {
      configured = true;
    }

    // Add triggers
    m_scheduler = (TimeScheduler) 
    		InterceptorUtils.getInterceptor(cm, timeSchedulerClass == null ? 
    				timeSchedulerClass = classForName("com.melnetix.webbase.modules.scheduler.TimeScheduler") 
    				: timeSchedulerClass);
    
    if (m_scheduler == null) {
      throw new WebbaseException(" Cannot found TimeScheduler!");
    }

    // Only an unconfigured manager gets the retry trigger, which runs first after one minute and
    // then every minute until triggerConfigureApps succeeds.
    if (!configured) {
      m_scheduler.addTrigger("ClusterManager.ConfigureAppsTrigger",
          new PeriodicTimeTrigger(1 * 60 * 1000,
            1 * 60 * 1000), this);
    }

    // The heartbeat and timeout triggers are always added, but targetTriggered ignores them until
    // configured is true, and an interval of 1 gives a 1000 ms delay and period.
    m_scheduler.addTrigger("ClusterManager.HeartbeatTrigger",
        new PeriodicTimeTrigger(getHeartbeatInterval() * 1000,
          getHeartbeatInterval() * 1000), this);

    m_scheduler.addTrigger("ClusterManager.ClusterNodeTimeoutTrigger",
        new PeriodicTimeTrigger(getClusterNodeTimeout() * 1000,
          getClusterNodeTimeout() * 1000), this);
  }

  /**
   * The configured flag decides which trigger names are acted on, so any other name, or a trigger
   * out of phase, does nothing.
   */
  public void targetTriggered(String triggerName) {
    if (configured) {
      if (triggerName.equals("ClusterManager.HeartbeatTrigger")) {
        triggerHeartbeat();
      } else if (triggerName.equals("ClusterManager.ClusterNodeTimeoutTrigger")) {
        triggerClusterNodeTimeoutCheck();
      }
    } else {
      if (triggerName.equals("ClusterManager.ConfigureAppsTrigger")) {
        triggerConfigureApps();
      }
    }
  }

  private void triggerConfigureApps() {
    if (m_nodes.isEmpty() || m_apps.isEmpty()) {
      configureApps();
    }
    if (!m_nodes.isEmpty() && !m_apps.isEmpty()) {
      // A failure to remove the trigger is ignored, and configured is still set.
      try {
        m_scheduler.removeTrigger("ClusterManager.ConfigureAppsTrigger");
      } catch (Exception e) {}
      configured = true;
    }
  }

  private void triggerHeartbeat() {
    if (m_hcon == null)
      return;

    // configured is true only after a load in which configureLocalClusterNode found this server,
    // so m_local is set by then.
    m_hcon.broadcast(m_multicastAddress, m_mulitcastPort,
        m_local.host(), m_local.port(), "Hello");
  }

  private void triggerClusterNodeTimeoutCheck() {
    // The threshold in milliseconds is read each run, so a changed timeout applies at the next
    // check.
    int nodeTimeout = getClusterNodeTimeout() * 1000;

    DefaultClusterNode node;
    for (Iterator iter = m_nodes.values().iterator(); iter.hasNext();) {
      node = (DefaultClusterNode)iter.next();
      // Only remote nodes that are currently normal are tested, so each failure is logged once
      // until a heartbeat restores the node.
      if (!node.isLocalNode()
          && node.getStatus() == ClusterNode.STATUS_NORMAL
          && System.currentTimeMillis() - node.getLastAccessTime() > nodeTimeout)
      {
        log(node + " failed due to time out.",
            Log.WARNING);

        node.setStatus(ClusterNode.STATUS_FAILED);
      }
    }
  }

  public void heartbeat(HeartbeatEvent evt) {
    HeartbeatData data = evt.getData();

    String remoteHost = data.getHost();
    int remotePort = data.getPort();

    // The sender is looked up by host, ignoring case, and port, and heartbeats from hosts not in
    // the configuration match nothing and are ignored.
    ClusterNodeKey key = new ClusterNodeKey(remoteHost, remotePort);
    DefaultClusterNode node = (DefaultClusterNode)m_nodes.get(key);

    // node from failed to normal
    if (node != null) {
      // A node returning from failure gets a new start time.
      if (node.getStatus() != ClusterNode.STATUS_NORMAL) {
        node.setStatus(ClusterNode.STATUS_NORMAL);
        node.setStartTime(System.currentTimeMillis());

        log(node + " is setted to status NORMAL.");
      }
    }

    // The access time is refreshed for every known node, whatever its earlier status.
    if (node != null)
      node.setLastAccessTime(System.currentTimeMillis());
  }

  public ClusterNode local() {
    return m_local;
  }

  public ClusterNode[] nodes() {
    if (m_nodes.isEmpty())
      return new ClusterNode[0];
    return (ClusterNode[])m_nodes.values().toArray(new ClusterNode[m_nodes.size()]);
  }

  public ClusterApplication[] applications() {
    if (m_apps.isEmpty())
      return new ClusterApplication[0];
    return (ClusterApplication[])m_apps.values().toArray(new ClusterApplication[m_apps.size()]);
  }

  public ClusterApplication getApplicaiton(String prefix) {
    return (ClusterApplication)m_apps.get(prefix);
  }

  /**
   * Scans a snapshot of the node values and matches host with case-sensitive equals, and an empty
   * table gives null.
   */
  public ClusterNode getNode(String host, int port) {

    ClusterNode[] nodes = nodes();
    if (nodes.length < 1)
      return null;

    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].host().equals(host) && nodes[i].port() == port)
        return nodes[i];
    }

    return null;
  }

  private void configureApps() {

      try {
        log("Load confFile.");

        // A parse failure is thrown and caught below, which leaves both tables empty.
        ConfFile confFile = new ConfFile();

        if (!confFile.parse())
          throw new WebbaseException("Failed to parse confFile: " + confFile);

        // Each entry maps an application prefix to a Vector of host strings.
        Hashtable apps = confFile.getClusterApps();
        Enumeration enumeration = apps.keys();

        while (enumeration.hasMoreElements()) {
          String appPrefix = (String)enumeration.nextElement();
          Vector appNodes = (Vector)apps.get(appPrefix);

          DefaultClusterApplication app = new DefaultClusterApplication(appPrefix);
          
          // A prefix already present aborts the whole load through the catch below.
          if (m_apps.put(appPrefix, app) != null)
            throw new WebbaseException("Configuration Error. Duplicated cluster application: " 
                + appPrefix);
          
          int size = appNodes.size();
          // A host listed under several applications resolves to the same node object, so those
          // applications share its status.
          for (int i = 0; i < size; i++)
            app.addClusterNode(configureNode((String)appNodes.elementAt(i), i), 
                DEFAULT_WEIGHT, DEFAULT_AUTH);
        }

        // The local server must match one configured node, or the load is rolled back.
        if (!configureLocalClusterNode())
          throw new WebbaseException("Local server is NOT in Cluster");
        
        showConfigure();
      } catch (WebbaseException e) {
        // Any configuration error empties both tables, which keeps configured false and the retry
        // trigger running.
        m_apps.clear();
        m_nodes.clear();
        log(e.getMessage(), Log.ERROR);
      }
  }

  /**
   * Returns the registered node for this host and port, creating and registering it on first use.
   * Every node is taken to listen on the port of this server's replication connector.
   */
  private ClusterNode configureNode(String host, int nodeNo) {
    // Every host gets the port of this server's replication interceptor, found by class, and that
    // Class is cached in replicationManagerClass.
    int port = ((PoolTcpConnector) InterceptorUtils.getInterceptor(cm, replicationManagerClass == null ?
        replicationManagerClass = classForName("com.melnetix.webbase.modules.replication.ReplicationManager")
        : replicationManagerClass)).getPort();

    // Lookup and insert build separate keys, and equality on host (ignoring case) and port lets a
    // repeated host reuse the stored node.
    ClusterNode cn = (ClusterNode)m_nodes.get(
        new ClusterNodeKey(host, port));
    if (cn == null) {
      cn = new DefaultClusterNode(host, port);
      m_nodes.put(new ClusterNodeKey(host, port), cn);
    }

    return cn;
  }

  static Class replicationManagerClass;

  /**
   * Marks as local the first node whose resolved IP equals the address getLocalHost returns and
   * whose port equals the replication port.
   */
  private boolean configureLocalClusterNode() throws WebbaseException {
    boolean found = false;
    try {
      PoolTcpConnector pc = (PoolTcpConnector) 
      		InterceptorUtils.getInterceptor(cm, replicationManagerClass == null ? 
      				replicationManagerClass = classForName("com.melnetix.webbase.modules.replication.ReplicationManager") 
      				: replicationManagerClass);
      int port = pc.getPort();
      InetAddress addr = InetAddress.getLocalHost();
      DefaultClusterNode node;
      for (Iterator iter = m_nodes.values().iterator(); iter.hasNext();) {
        node = (DefaultClusterNode)iter.next();
        String localIp = addr.getHostAddress();
        String nodeIp = node.address().getHostAddress();
        if (port == node.port() && localIp.equals(nodeIp)) {
          node.setLocalNode(true);

          m_local = node;
          
          found = true;
          break;
        }
      }
    } catch (Exception e) {
      throw new WebbaseException(e);
    }

    return found;
  }

  private void showConfigure() {

    DefaultClusterApplication app;
    for (Iterator iter = m_apps.values().iterator(); iter.hasNext();) {
      app = (DefaultClusterApplication)iter.next();
      log("Add Cluster app " + app);
    }

    DefaultClusterNode node;
    for (Iterator iter = m_nodes.values().iterator(); iter.hasNext();) {
      node = (DefaultClusterNode)iter.next();
      log("Add Cluster node " + node);
    }
  }

  /**
   * A missing class becomes NoClassDefFoundError, so callers need no checked exception handling.
   */
  static Class classForName(String className)
  {
    try {
      return Class.forName(className);
    } catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }
}
