package com.melnetix.webbase.modules.cluster;

/**
 * Cluster application is a virtual cluster realm that comprised by some cluster nodes.
 *
 */
public interface ClusterApplication {

  String prefix();
  ClusterNode[] nodes();

  int getWeight(ClusterNode node);
  String getAuth(ClusterNode node);

  /**
   * Picks one member node to use, or null when no node qualifies.
   */
  ClusterNode elect();
}
