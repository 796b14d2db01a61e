/*
 * JMX management interface that adds the message-driven bean's destination attribute.
 */
package com.melnetix.teas.container;

public interface JmxMdbFactoryMBean
		extends
			JmxBeanFactoryMBean {

	public String getMdbJMSAssociateDestinationName();
}
