/*
 * Extends the session-factory MBean with pool attributes and operations for stateless beans,
 * forwarding each to the managed factory cast to JStatelessFactory. The constructor accepts any
 * JSessionFactory, but those casts need a stateless factory.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JSessionFactory;
import com.melnetix.teas_ejb.container.JStatelessFactory;

public class JmxSblFactory extends JmxSessionFactory
		implements
			JmxSblFactoryMBean {

	public JmxSblFactory(JSessionFactory bean) {
		super(bean);
	}

	public Integer getCurrentEJBObjectFreePoolSize() {
		//TODO add EJBObjectFreePoolSize for Stateless Session Beans
		//Not Yet Implemented
		return new Integer(1);
	}

	public Integer getCurrentEJBObjectInUsePoolSize() {
		//TODO add EJBObjectInUsePoolSize for Stateless Session Beans
		//Not Yet Implemented
		return new Integer(1);
	}

	/**
	 * Reads the stateless factory's own current pool size rather than the getPoolSize value that
	 * getCurrentInstancePoolSize reports.
	 */
	public Integer getCurrentPoolSize() {
		return new Integer(((JStatelessFactory) ejbToManage)
				.getCurrentPoolSize());
	}

	public void startPool() {
		((JStatelessFactory) ejbToManage).startPool();
	}

	/**
	 * Both bounds are forwarded in a single call to chagePool.
	 */
	public void changePool(Integer minPoolSize, Integer maxPoolSize) {
		((JStatelessFactory) ejbToManage).chagePool(minPoolSize, maxPoolSize);
	}

	public Integer getMinPoolSize() {
		return new Integer(((JStatelessFactory) ejbToManage).getMinPoolSize());
	}

	public Integer getMaxPoolSize() {
		return new Integer(((JStatelessFactory) ejbToManage).getMaxPoolSize());
	}
}
