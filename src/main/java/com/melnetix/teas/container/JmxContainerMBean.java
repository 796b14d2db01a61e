/*
 * JMX management interface for a container: the getters become read-only attributes, and the
 * getter and setter pair makes the security domain writable.
 */
package com.melnetix.teas.container;

public interface JmxContainerMBean {

	public Integer getCurrentNumberOfBeanType();

	public Integer getCurrentNumberOfBMPType();

	public Integer getCurrentNumberOfCMPType();

	public Integer getCurrentNumberOfSBFType();

	public Integer getCurrentNumberOfSBLType();

	public Integer getCurrentNumberOfMDBType();

	public String getContainerName();

	public String getFileName();

	public String getSecurityDomain();

	public void setSecurityDomain(String domain);
}
