package com.melnetix.earutil;

/**
 * Management view of a service: its name and its state.
 */
public interface ServiceMBean extends Service {

    public static final int STOPPED = 0;
    public static final int STOPPING = 1;
    public static final int STARTING = 2;
    public static final int STARTED = 3;

    public static final String[] states = { "Stopped", "Stopping", "Starting", "Started" };

    public String getName();

    public int getState();

    public String getStateString();
}
