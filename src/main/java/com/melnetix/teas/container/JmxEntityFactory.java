/*
 * Adds entity-bean pool, cache and counter attributes to the bean-factory MBean. Each value is
 * read from the managed factory cast to JEntityFactory, the type the constructor requires. Pool
 * changes go through changePool or startPool on that factory.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.EntityCounters;
import com.melnetix.teas_ejb.container.JEntityFactory;

public class JmxEntityFactory extends JmxBeanFactory
		implements
			JmxEntityFactoryMBean {

	public JmxEntityFactory(JEntityFactory bean) {
		super(bean);
	}

	public Long getPassivationTimeOut() {
		return new Long(0);
	}

	public void setPassivationTimeOut(Long timeOut) {
		// Sets the swap time of the whole container that owns this bean; a null argument throws
		// NullPointerException.
		ejbToManage.getContainer().setSwapTime(timeOut.intValue());
	}

	public Boolean getShared() {
		return new Boolean(((JEntityFactory) ejbToManage).isShared());
	}

	public Integer getMinPoolSize() {
		return new Integer(((JEntityFactory) ejbToManage).getMinPoolSize());
	}

	public Integer getMaxCacheSize() {
		return new Integer(((JEntityFactory) ejbToManage).getMaxCacheSize());
	}

	public Integer getMaxPoolSize() {
		// Reports the maximum cache size as the maximum pool size, so both attributes show the
		// same number.
		return getMaxCacheSize();
	}

	public Integer getPoolSize() {
		return new Integer(((JEntityFactory) ejbToManage).getPoolSize());
	}

	public Integer getCurrentPoolSize() {
		return new Integer(((JEntityFactory) ejbToManage).getPoolSize());
	}

	/**
	 * Both bounds are set before the pool is started, so the restarted pool sees the new minimum
	 * and maximum together.
	 */
	public void changePool(Integer minPoolSize, Integer maxPoolSize) {
		((JEntityFactory) ejbToManage).setMinPoolSize(minPoolSize);
		((JEntityFactory) ejbToManage).setMaxPoolSize(maxPoolSize);
		((JEntityFactory) ejbToManage).startPool();
	}

	public Integer getCacheSize() {
		return new Integer(((JEntityFactory) ejbToManage).getCacheSize());
	}

	public Integer[] getEntityCounters() {
		EntityCounters ec = ((JEntityFactory) ejbToManage).getEntityCounters();
		if (ec == null) {
			return null;
		}
		// The array order is fixed: in-transaction, out-of-transaction, idle, passive.
		Integer[] result = new Integer[4];
		result[0] = new Integer(ec.inTx);
		result[1] = new Integer(ec.outTx);
		result[2] = new Integer(ec.idle);
		result[3] = new Integer(ec.passive);
		return result;
	}

	public void startPool() {
		((JEntityFactory) ejbToManage).startPool();
	}
}
