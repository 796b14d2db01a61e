/*
 * JMX management interface for entity factories: the getters and the passivation setter become
 * attributes, while changePool and startPool become operations on the factory's instance pool.
 */
package com.melnetix.teas.container;

public interface JmxEntityFactoryMBean
		extends
			JmxBeanFactoryMBean {

	public Long getPassivationTimeOut();

	public void setPassivationTimeOut(Long passivationTimeOut);

	public Boolean getShared();

	public Integer getMinPoolSize();

	public Integer getMaxPoolSize();

	public Integer getPoolSize();

	public Integer getCurrentPoolSize();

	public void changePool(Integer minPoolSize, Integer maxPoolSize);

	public Integer getCacheSize();

	public Integer[] getEntityCounters();

	public void startPool();

}
