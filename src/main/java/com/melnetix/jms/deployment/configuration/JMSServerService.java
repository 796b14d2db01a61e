/*
 * Service that loads the foreign JMS server configuration and exposes it over JMX. doInit resolves
 * the configuration path under MELNETIX_ROOT, sets up the static logger and loads the file into a
 * ForeignJMSServerManager. doStart then gives that manager the JMX server, has it create and
 * register its MBeans, and registers this service as an MBean. The create and remove operations
 * delegate to the manager, and notifyUpdate saves the configuration back to the same file. doInit
 * must run before doStart or any operation, because the manager and the logger are both set there.
 */
package com.melnetix.jms.deployment.configuration;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.jms.deployment.exception.JMSConfigurationException;
import com.melnetix.jms.deployment.xml.JMSServer;
import com.melnetix.teas.jmx.JmxService;
import com.melnetix.teas.jmx.TeasObjectName;
import com.melnetix.teas.service.AbsServiceImpl;
import com.melnetix.teas.service.ServiceException;
import com.melnetix.teas.service.ServiceManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.util.Vector;

import javax.management.MBeanServer;
import javax.naming.Context;

public class JMSServerService extends AbsServiceImpl implements JMSServerServiceMBean,
		Serializable {
	private static final String defaultConfigFileName = "conf/jms/jmsserver.xml";
	private static String jmsConfFileName = "conf/jms/jmsserver.xml";
	private static LogChannel logger = null;
	private JMSServer jmsserver = null;
	private Vector foreignjmsservers = new Vector();
	private ForeignJMSServerManager foreignJMSServerManager = null;

	public String getJMSConfFile() {
		return jmsConfFileName;
	}

	protected void doStart() throws ServiceException {
		try {
			// The service manager's JMX service is cast to JmxService to reach the MBeanServer.
			MBeanServer jmxserver = ((JmxService) ServiceManager.getJmxService()).getJmxServer();
			foreignJMSServerManager.setMBeanServer(jmxserver);

			// The manager's MBeans are registered before this service's own MBean.
			foreignJMSServerManager.createAndRegisterMBeans();

			jmxserver.registerMBean(this, TeasObjectName.jmsserverService());
		} catch (ServiceException e) {
			throw e;
		} catch (Exception e) {
			logger.write(3, "JMSServerService: Cannot start the JMSServer service:\n" + e);
			throw new ServiceException("JMSServerService: Cannot start the JMSServer service", e);
		}
	}

	protected void doInit(Context ctx) throws ServiceException {
		// The path is fixed under MELNETIX_ROOT. jmsConfFileName is static, so it is shared by all
		// instances and is reused by notifyUpdate.
		String configFileName = MelneTixConfig.MELNETIX_ROOT + "/" + "conf/jms/jmsserver.xml";
		jmsConfFileName = configFileName;

		logger = Logger.getCentralLogger().getChannel("Tongserver");
		try {
			foreignJMSServerManager = JMSServerConfigurationManager.loadConfiguration(configFileName);
		} catch (FileNotFoundException e) {
			logger.write(3, "Cannot initialize the Foreign JMS Service: " + e);
			throw new ServiceException("Cannot initialize the Foreign JMS Service", e);
		}

		// loadConfiguration returns null when the file cannot be parsed or closed.
		if (foreignJMSServerManager == null) {
			logger.write(3, "Read the file:" + configFileName + " error.");
			throw new ServiceException("Read the file:" + configFileName + " error.");
		}
	}

	protected void doStop() throws ServiceException {
	}

	public JForeignJMSServerMBean[] getForeignJMSServers() {
		return foreignJMSServerManager.getJMSServers();
	}

	public void createJMSMBean(String foreignJMSServer, String objectType, String jndiName)
			throws JMSConfigurationException {
		try {
			// The manager takes the JNDI name before the object type, the reverse of this method's
			// parameter order.
			this.foreignJMSServerManager.createJMSMBean(foreignJMSServer, jndiName, objectType);
		} catch (JMSConfigurationException e) {
			logger.write(3, "create jms object error!", e);
			e.printStackTrace();
			throw e;
		}
	}

	public void removeJMSMBean(String foreignJMSServer, String objectType, String jndiName)
			throws JMSConfigurationException {
		try {
			// Same argument order as in createJMSMBean: JNDI name, then object type.
			this.foreignJMSServerManager.removeJMSMBean(foreignJMSServer, jndiName, objectType);
		} catch (JMSConfigurationException e) {
			logger.write(3, "remove jms object error!", e);

			throw e;
		}
	}

	public void notifyUpdate() throws JMSConfigurationException {
		try {
			// Saves the JMSServer that JMSServerConfigurationManager holds from its last load,
			// writing to the path set in doInit.
			JMSServerConfigurationManager.storeConfiguration(jmsConfFileName);
		} catch (Exception e) {
			System.out.println("Cannot save the configuration to file:" + jmsConfFileName);
			e.printStackTrace();
			throw new JMSConfigurationException("Cannot save the configuration to file:"
					+ jmsConfFileName, e);
		} finally {
			// onUpdate runs whether or not the save succeeded, and its own failure is discarded,
			// so the only exception callers see is a save failure.
			try {
				this.foreignJMSServerManager.onUpdate();
			} catch (JMSConfigurationException ignored) {
			}
		}
	}
}
