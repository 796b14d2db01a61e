/*
 * JMX management interface that makes the session timeout a read-write attribute.
 */
package com.melnetix.teas.container;

public interface JmxSessionFactoryMBean
		extends
			JmxBeanFactoryMBean {

	public Integer getSessionTimeOut();

	public void setSessionTimeOut(Integer timeOut);
}
