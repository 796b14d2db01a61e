/*
 * Keys the node table by host and port, and compares host names without regard to case.
 */
package com.melnetix.webbase.modules.cluster;

/**
 * A simple key class for cluster node.
 *
 */
class ClusterNodeKey {

  private String m_host;
  private int m_port;
  
  ClusterNodeKey(String host, int port) {
    m_host = host;
    m_port = port;
  }
  
  public int hashCode() {
    // Upper-casing the host gives keys that equals treats as equal the same hash.
    return m_host.toUpperCase().hashCode() + 0x100 * m_port;
  }
  
  public boolean equals(Object o) {
    if (!(o instanceof ClusterNodeKey))
      return false;
    
    ClusterNodeKey key = (ClusterNodeKey)o;
    return m_host.equalsIgnoreCase(key.m_host) && m_port == key.m_port;
  }
  
}
