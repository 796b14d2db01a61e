package com.melnetix.teas.jmx;

import com.melnetix.teas.service.Service;

import javax.management.MBeanServer;

/**
 * The teas service that gives the MBeanServer the other services register with.
 */
public interface JmxService extends Service {

    public MBeanServer getJmxServer();
}
