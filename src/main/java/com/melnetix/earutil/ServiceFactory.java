/*
 * Builds a Service from the MBean server and its object name.
 */
package com.melnetix.earutil;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public interface ServiceFactory {
    public Service createService(MBeanServer mbeanserver, ObjectName objectName);
}
