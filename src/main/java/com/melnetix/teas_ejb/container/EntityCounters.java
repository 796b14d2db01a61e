/*
 * Holds four public int counters, each starting at zero.
 */
package com.melnetix.teas_ejb.container;

public class EntityCounters {
    public int inTx = 0;
    public int outTx = 0;
    public int idle = 0;
    public int passive = 0;
}
