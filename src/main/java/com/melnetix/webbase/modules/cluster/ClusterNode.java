package com.melnetix.webbase.modules.cluster;

import java.io.Serializable;
import java.net.InetAddress;

/**
 * Cluster node represents an endpoint that used to receive and send request.
 *
 */
public interface ClusterNode extends Serializable {

  /**
   * A node marked failed goes back to normal on its next heartbeat, and its start time is reset
   * then.
   */
  public static final int STATUS_NORMAL = 1;
  public static final int STATUS_FAILED = 2;

  InetAddress address();
  String host();
  int port();

  boolean isLocalNode();

  int getStatus();
  void setStatus(int status);

  long getLastAccessTime();
  void setLastAccessTime(long time);

  long getStartTime();
  void setStartTime(long time);
}
