/*
 * Holds the nodes of one cluster application, each mapped in a Hashtable to an entry with its
 * weight and auth string, and picks a target node at random. addClusterNode fills the table, the
 * lookups read it, and elect draws only from nodes in normal status that are not the local node.
 * No method here removes an entry.
 */
package com.melnetix.webbase.modules.cluster;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Default implementation <tt>ClusterApplication</tt>.
 *
 */
public class DefaultClusterApplication implements ClusterApplication {
  
  /**
   * Entry that comprised by a cluster node and its weight.
   */
  class ClusterNodeEntry {
    ClusterNode m_node;
    int m_weight;
    String m_auth;

    ClusterNodeEntry(ClusterNode node, int weight, String auth) {
      m_node = node;
      m_weight = weight;
      m_auth = auth;
    }

    int getWeight() {
      return m_weight;
    }

    String getAuth() {
      return m_auth;
    }
  }

  private String m_prefix;
  private Hashtable m_entries;
  private ArrayList m_randomNodeList = new ArrayList();
  
  public DefaultClusterApplication(String prefix) {
    m_prefix = prefix;
    m_entries = new Hashtable();
  }

  public void addClusterNode(ClusterNode node, int weight, String auth) {

    if (node == null)
      return;
    
    // A node already present keeps its first weight and auth, and later adds of the same node are
    // ignored.
    if (m_entries.get(node) != null)
      return;
    
    DefaultClusterApplication.ClusterNodeEntry entry
      = new DefaultClusterApplication.ClusterNodeEntry(node, weight, auth);

    m_entries.put(node, entry);
  }

  public String prefix() {
    return m_prefix;
  }

  public ClusterNode[] nodes() {
    if (m_entries.isEmpty())
      return new ClusterNode[0];
    
    return (ClusterNode[])m_entries.keySet().toArray(new ClusterNode[m_entries.size()]);
  }

  public int getWeight(ClusterNode node) {
    DefaultClusterApplication.ClusterNodeEntry entry
      = (DefaultClusterApplication.ClusterNodeEntry)m_entries.get(node);
    
    // -1 tells the caller the node is not in this application.
    if (entry == null)
      return -1;
    
    return entry.getWeight();
  }

  public String getAuth(ClusterNode node)
  {
    DefaultClusterApplication.ClusterNodeEntry entry
      = (DefaultClusterApplication.ClusterNodeEntry)m_entries.get(node);
    
    if (entry == null)
      return null;
    
    return entry.getAuth();
  }

  public ClusterNode elect() {
    return electRandom();
  }
  
  private ClusterNode electRandom() {
    ClusterNode[] nodes = nodes();

    if (nodes.length == 0)
      return null;

    // The list is rebuilt on every call, so status changes since the last election are seen.
    m_randomNodeList.clear();
    for (int i = 0; i < nodes.length; i++) {
      if (nodes[i].getStatus() == ClusterNode.STATUS_NORMAL
          && !nodes[i].isLocalNode())
        m_randomNodeList.add(nodes[i]);
    }

    if (m_randomNodeList.size() == 0)
      return null;

    int next = 0;
    // With 3 candidates, random() in [0,1) times 3 floors to 0, 1 or 2, which is always a valid
    // index.
    next = (int)Math.floor(Math.random() * m_randomNodeList.size());

    return (ClusterNode)m_randomNodeList.get(next);
  }
  
  private ClusterNode electRoundRobin() {
    return null;
  }
  
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("[ClusterApplication prefix=");
    sb.append(m_prefix);
    sb.append(", nodes=");
    sb.append(m_entries.size());
    sb.append("]");

    return sb.toString();
  }
}
