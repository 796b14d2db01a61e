/*
 * Stateful session factory MBean that adds nothing to JmxSessionFactory but registers under its
 * own interface.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JSessionFactory;

public class JmxSbfFactory extends JmxSessionFactory
		implements
			JmxSbfFactoryMBean {

	public JmxSbfFactory(JSessionFactory bean) {
		super(bean);
	}

}
