/*
 * Wraps a container as a standard JMX MBean, turning its count for each bean kind into an Integer
 * attribute and exposing its name, file name and security domain. The security domain is the only
 * writable attribute, and it is passed through to the container.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JContainer;

public class JmxContainer
		implements
			JmxContainerMBean {

	protected JContainer cont = null;

	public JmxContainer(JContainer container) {
		cont = container;
	}

	public Integer getCurrentNumberOfBeanType() {
		return new Integer(cont.getBeanNb());
	}

	public Integer getCurrentNumberOfBMPType() {
		return new Integer(cont.getEntityBMPNb());
	}

	public Integer getCurrentNumberOfCMPType() {
		return new Integer(cont.getEntityCMPNb());
	}

	public Integer getCurrentNumberOfSBFType() {
		return new Integer(cont.getStatefulSessionNb());
	}

	public Integer getCurrentNumberOfSBLType() {
		return new Integer(cont.getStatelessSessionNb());
	}

	public Integer getCurrentNumberOfMDBType() {
		return new Integer(cont.getMessageDrivenNb());
	}

	public String getContainerName() {
		return cont.getName();
	}

	public String getFileName() {
		return cont.getFileName();
	}

	public String getSecurityDomain() {
		return cont.getSecurityDomain();
	}

	public void setSecurityDomain(String domain) {
		// A null domain is ignored, which leaves the container's current domain unchanged.
		if (domain !=null){
			cont.setSecurityDomain(domain);
		}
	}
}
