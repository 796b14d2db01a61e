/*
 * Adds the session timeout as a readable and writable JMX attribute, forwarding reads and writes
 * to the managed JSessionFactory.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JSessionFactory;

public class JmxSessionFactory extends JmxBeanFactory
		implements
			JmxSessionFactoryMBean {

	public JmxSessionFactory(JSessionFactory bean) {
		super(bean);
	}

	public Integer getSessionTimeOut() {
		return new Integer(((JSessionFactory) ejbToManage).getTimeout());
	}

	public void setSessionTimeOut(Integer timeOut) {
		((JSessionFactory) ejbToManage).setTimeout(timeOut);
	}
}
