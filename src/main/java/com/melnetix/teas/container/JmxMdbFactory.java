/*
 * Extends the bean-factory MBean for message-driven beans by exposing the destination named in the
 * bean's message-driven descriptor.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JMdbFactory;
import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;

import java.util.Set;

public class JmxMdbFactory extends JmxBeanFactory
		implements
			JmxMdbFactoryMBean {

	public JmxMdbFactory(JMdbFactory bean) {
		super(bean);
	}

	public String getMdbJMSAssociateDestinationName() {
		return ((MessageDrivenDesc) ejbToManage.getDeploymentDescriptor())
				.getDestinationJndiName();
	}
	
	public Set getAllJMSDestinationName() {
		// The inherited method builds a fresh set, so adding the bean's own destination here
		// changes no shared state.
		Set set=super.getAllJMSDestinationName();
		set.add(getMdbJMSAssociateDestinationName());
		return set;
	}
}
