/*
 * Contract for keeping foreign JMS server objects available as MBeans: an MBeanServer is supplied,
 * then objects are created or removed by parent, name and type, bulk-registered from existing
 * configuration, or rebound after updates.
 */
package com.melnetix.jms.deployment.configuration;

import com.melnetix.jms.deployment.exception.JMSConfigurationException;

import javax.management.MBeanServer;

public interface ForeignJMSServerManager {
   void setMBeanServer(MBeanServer mbeanServer);

   void createJMSMBean(String parent, String name, String type) throws JMSConfigurationException;

   JForeignJMSServerMBean[] getJMSServers();

   void removeJMSMBean(String parent, String name, String type) throws JMSConfigurationException;

   void createAndRegisterMBeans() throws JMSConfigurationException;

   void onUpdate() throws JMSConfigurationException;
}
