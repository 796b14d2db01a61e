/*
 * JMX management interface for stateless session factories: pool size attributes, plus startPool
 * and changePool operations on the instance pool.
 */
package com.melnetix.teas.container;

public interface JmxSblFactoryMBean
		extends
			JmxSessionFactoryMBean {

	public Integer getCurrentEJBObjectFreePoolSize();

	public Integer getCurrentEJBObjectInUsePoolSize();

	public Integer getCurrentPoolSize();

	public void startPool();

	public void changePool(Integer minPoolSize, Integer maxPoolSize);

	public Integer getMinPoolSize();

	public Integer getMaxPoolSize();

}
