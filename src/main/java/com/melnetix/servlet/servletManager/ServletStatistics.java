package com.melnetix.servlet.servletManager;

/**データコンテナ**/
public class ServletStatistics {
  /**
   * Parallel arrays, oldest sample first: rate and its millisecond timestamp.
   */
  public double[] RPMValues;
  public long[]   RPMTimes;

  /** Only for internal. */
  protected ServletStatistics() {}
}
