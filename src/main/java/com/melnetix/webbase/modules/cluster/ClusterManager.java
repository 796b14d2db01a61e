package com.melnetix.webbase.modules.cluster;

/**
 * Cluster manager handles cluster nodes and applications.
 *
 */
public interface ClusterManager {

  ClusterNode local();

  ClusterNode[] nodes();

  ClusterApplication[] applications();
  ClusterApplication getApplicaiton(String prefix);

  /**
   * Finds a configured node by host and port, or returns null.
   */
  ClusterNode getNode(String host, int port);

}
