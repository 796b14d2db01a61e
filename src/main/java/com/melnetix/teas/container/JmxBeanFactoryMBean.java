/*
 * Standard JMX management interface for a bean factory: each getter is a read-only attribute, and
 * JmxBeanFactory supplies the values from the bean's deployment descriptor.
 */
package com.melnetix.teas.container;

import java.util.Set;

public interface JmxBeanFactoryMBean {

	public String getEJBName();

	public String getEJBFileName();

	public Set getAllDataSourceName();

	public Set getAllJMSConnectionFactoryName();

	public Set getAllJMSDestinationName();

	public Integer getCurrentInstancePoolSize();

	public String getEJBClass();

	public String getDisplayName();

	public String getJndiName();

	public String getHomeClass();

	public String getRemoteClass();

	public String getLocalHomeClass();

	public String getLocalClass();

}
