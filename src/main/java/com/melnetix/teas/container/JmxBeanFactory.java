/*
 * Exposes one bean factory's deployment descriptor and pool size as a standard JMX MBean, with
 * JmxBeanFactoryMBean as its management interface. The constructor captures the factory, its
 * descriptor and its container's file name, and every getter reads from those. The three name-set
 * getters scan the descriptor's resource references or resource environment references and keep
 * the JNDI names of entries of the matching kind. Each call builds a new set. Subclasses add
 * attributes for one bean kind by casting ejbToManage to the concrete factory type.
 */
package com.melnetix.teas.container;

import com.melnetix.teas_ejb.container.JFactory;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.ResourceEnvRefDesc;
import com.melnetix.teas_ejb.deployment.api.ResourceRefDesc;

import java.util.HashSet;
import java.util.Set;

import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;

public class JmxBeanFactory implements JmxBeanFactoryMBean {

	protected JFactory ejbToManage = null;
	protected BeanDesc desc = null;
	/**
	 * Copied once at construction, so it holds the container's file name as it was at that moment.
	 */
	protected String fileName = null;

	public JmxBeanFactory(JFactory beanFactory) {
		ejbToManage = beanFactory;
		fileName = ejbToManage.getContainer().getFileName();
		desc = ejbToManage.getDeploymentDescriptor();
	}

	public String getEJBName() {
		return desc.getEjbName();
	}

	public String getEJBFileName() {
		return fileName;
	}

	public Set getAllDataSourceName() {
		Set allDataSourceNames = new HashSet();
		ResourceRefDesc[] resourceRefDescs = desc.getResourceRefDesc();
		for (int i = 0; i < resourceRefDescs.length; i++) {
			if (resourceRefDescs[i].isJdbc()) {
				allDataSourceNames.add(resourceRefDescs[i].getJndiName());
			}
		}
		return allDataSourceNames;
	}

	public Set getAllJMSConnectionFactoryName() {
		Set allJMSConnectionFactory = new HashSet();
		ResourceRefDesc[] resourceRefDescs = desc.getResourceRefDesc();
		for (int i = 0; i < resourceRefDescs.length; i++) {
			// Types are matched by class identity, so only references declared with exactly one of
			// these two types are kept; a JNDI name that appears twice becomes one set entry.
			if (resourceRefDescs[i].getType() == TopicConnectionFactory.class
					|| resourceRefDescs[i].getType() == QueueConnectionFactory.class) {
				allJMSConnectionFactory.add(resourceRefDescs[i].getJndiName());
			}
		}
		return allJMSConnectionFactory;
	}

	public Set getAllJMSDestinationName() {
		Set allJMSDestinationNames = new HashSet();
		ResourceEnvRefDesc[] resourceEnvRefDescs = desc.getResourceEnvRefDesc();
		for (int i = 0; i < resourceEnvRefDescs.length; i++) {
			if (resourceEnvRefDescs[i].getType() == Topic.class
					|| resourceEnvRefDescs[i].getType() == Queue.class) {
				allJMSDestinationNames.add(resourceEnvRefDescs[i].getJndiName());
			}
		}
		return allJMSDestinationNames;
	}

	public Integer getCurrentInstancePoolSize() {
		return new Integer(ejbToManage.getPoolSize());
	}

	public String getEJBClass() {
		return desc.getEjbClass().getName();
	}

	public String getDisplayName() {
		// Falls back to the EJB name when the descriptor has no display name.
		return (desc.getDisplayName() != null ? desc.getDisplayName() : desc
				.getEjbName());
	}

	public String getJndiName() {
		return desc.getJndiName();
	}

	public String getHomeClass() {
		// Returns null when the descriptor declares no home class; the remote, local home and
		// local getters below follow the same pattern.
		if (desc.getHomeClass() != null) {
			return desc.getHomeClass().getName();
		} else {
			return null;
		}
	}

	public String getRemoteClass() {
		if (desc.getRemoteClass() != null) {
			return desc.getRemoteClass().getName();
		} else {
			return null;
		}
	}

	public String getLocalHomeClass() {
		if (desc.getLocalHomeClass() != null) {
			return desc.getLocalHomeClass().getName();
		} else {
			return null;
		}
	}

	public String getLocalClass() {
		if (desc.getLocalClass() != null) {
			return desc.getLocalClass().getName();
		} else {
			return null;
		}
	}

}
