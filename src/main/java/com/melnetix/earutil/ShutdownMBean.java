/*
 * Management interface exposing one shutdown operation with no arguments or result.
 */
package com.melnetix.earutil;

public interface ShutdownMBean {
    public void shutdown();
}
