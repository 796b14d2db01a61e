package com.melnetix.teas.jmx;

import com.melnetix.teas.service.AbsServiceImpl;
import com.melnetix.teas.service.ServiceException;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;
import javax.naming.Context;

/**
 * JMX service over the platform MBeanServer, the one MBeanServer of the whole server.
 */
public class JmxServiceImpl extends AbsServiceImpl implements JmxService {

    public MBeanServer getJmxServer() {
        return ManagementFactory.getPlatformMBeanServer();
    }

    protected void doInit(Context ctx) throws ServiceException {
    }

    protected void doStart() throws ServiceException {
    }

    protected void doStop() throws ServiceException {
    }
}
