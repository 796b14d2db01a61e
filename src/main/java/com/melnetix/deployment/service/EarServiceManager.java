/*
 * Reads each deployer XML file under conf/deployment in file-name order. It creates and registers
 * on the platform MBeanServer every MBean that a file declares, and sets their attributes. It then
 * calls init and start on each MBean in registration order, and finally creates EarAdm. A failure
 * anywhere in init stops the services already started, unregisters every MBean recorded in mbeans,
 * clears that map and rethrows. The shutdown runner registered at the end stops the started
 * services last-started first, unbinds EarSupportAdmin and unexports earAdm before confirming
 * shutdown.
 */
package com.melnetix.deployment.service;

import com.melnetix.deployment.DeploymentException;
import com.melnetix.deployment.MBeantw;
import com.melnetix.deployment.MBeantwAttr;
import com.melnetix.deployment.TwMBeanMetaData;
import com.melnetix.ear.adm.EarAdm;
import com.melnetix.earutil.ConstructUCL;
import com.melnetix.metadata.XmlFileLoader;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.naming.InitialContext;

/**
 * Kernel service of application deployment: registers the deployer MBeans listed in
 * conf/deployment/*.xml on the platform MBeanServer, starts them in that order and creates EarAdm,
 * bound as EarSupportAdmin.
 */
public class EarServiceManager implements ServiceManager {
	/**
	 * Set at the start of init and null until then; being static, it is shared by every instance.
	 */
	private static MBeanServer server;
	/** MBean name as written in the deployer files to its ObjectInstance */
	private static Hashtable mbeans = new Hashtable();
	private ServiceHandle handle;
	private EarAdm earAdm;

	public EarServiceManager() {
		handle = new ServiceHandle("EarServiceManager", this);
	}

	public static MBeanServer getServer() {
		return server;
	}

	public static Hashtable getMbeans() {
		return mbeans;
	}

	public ServiceHandle getHandle() {
		return handle;
	}

	/**
	 * Only names are given here; the handles carry no manager object.
	 */
	public ServiceHandle[] getDependencies() {
		return new ServiceHandle[] { new ServiceHandle("NamingServiceManager", null),
				new ServiceHandle("EjbServiceManager", null), new ServiceHandle("ServletServiceManager", null) };
	}

	public void init(final ServiceMessageMailbox mailbox) throws ServiceManagerException {
		// Holds the services for which both init and start returned, newest first. It is final
		// because the shutdown runner reads it after init has returned.
		final ArrayList started = new ArrayList();
		try {
			server = ManagementFactory.getPlatformMBeanServer();
			// The shared application-library loader is created and registered in
			// EarLoaderCollector before any deployer MBean is loaded.
			ConstructUCL.createAppExtUCL();
			File dir = new File(MelneTixConfig.MELNETIX_ROOT, "conf" + File.separator + "deployment");
			// Creates the directory when it is missing, so the listing below finds it, possibly
			// empty.
			dir.mkdirs();
			File[] files = dir.listFiles();
			// File order sets deployment order: with 10-a.xml and 20-b.xml, the MBeans of 10-a.xml
			// are created and started first, each file's MBeans in the order the file declares
			// them.
			Arrays.sort(files);
			ArrayList services = new ArrayList();
			for (int i = 0; i < files.length; i++) {
				if (!files[i].getName().endsWith(".xml"))
					continue;
				TwMBeanMetaData meta;
				try {
					// A file ending in .xml that TwMBeanMetaData rejects with DeploymentException
					// is skipped, while any other failure here aborts the whole init.
					meta = new TwMBeanMetaData(XmlFileLoader.getDocument(files[i].toURI().toURL(), false).getDocumentElement());
				} catch (DeploymentException e) {
					continue; // not a deployer file, e.g. watched-url.xml
				}
				Vector list = meta.getMbeans();
				for (int j = 0; j < list.size(); j++) {
					MBeantw m = (MBeantw) list.get(j);
					// The class named by code needs an accessible no-argument constructor, and
					// name must be a valid ObjectName.
					Object mbean = Class.forName(m.code).getDeclaredConstructor().newInstance();
					ObjectInstance oi = server.registerMBean(mbean, new ObjectName(m.name));
					mbeans.put(m.name, oi);
					for (int k = 0; k < m.attr.size(); k++) {
						MBeantwAttr a = (MBeantwAttr) m.attr.get(k);
						Object value = a.attrValue;
						// Attribute values arrive as text, and the type that the MBean's own info
						// reports for the attribute picks the conversion: "8080" becomes Integer
						// 8080 for an int attribute. Other types, and names the info does not
						// list, keep the text. A bad number throws NumberFormatException, which
						// rolls init back.
						javax.management.MBeanAttributeInfo[] infos = server.getMBeanInfo(oi.getObjectName()).getAttributes();
						for (int n = 0; n < infos.length; n++)
							if (infos[n].getName().equals(a.attrName)) {
								String type = infos[n].getType();
								if (type.equals("int") || type.equals("java.lang.Integer"))
									value = Integer.valueOf(a.attrValue);
								else if (type.equals("boolean") || type.equals("java.lang.Boolean"))
									value = Boolean.valueOf(a.attrValue);
								else if (type.equals("long") || type.equals("java.lang.Long"))
									value = Long.valueOf(a.attrValue);
							}
						server.setAttribute(oi.getObjectName(), new Attribute(a.attrName, value));
					}
					// Every created MBean must implement com.melnetix.earutil.Service, or the cast
					// below fails and init is rolled back.
					services.add(mbean);
				}
			}
			for (int i = 0; i < services.size(); i++) {
				com.melnetix.earutil.Service s = (com.melnetix.earutil.Service) services.get(i);
				s.init();
				s.start();
				// A service enters the list only after start returns, and at the front, so
				// stopping walks it last-started first: starting A, B, C gives C, B, A.
				started.add(0, s);
			}
			// EarAdm is created only after every deployer service has started.
			earAdm = new EarAdm();
		} catch (Exception e) {
			for (int i = 0; i < started.size(); i++)
				((com.melnetix.earutil.Service) started.get(i)).stop();
			// Every MBean in the shared map is unregistered, including those whose services never
			// started.
			for (java.util.Iterator it = mbeans.values().iterator(); it.hasNext();) {
				try {
					server.unregisterMBean(((ObjectInstance) it.next()).getObjectName());
				} catch (Exception ex) {
					// already unregistered
				}
			}
			mbeans.clear();
			throw new ServiceManagerException(e);
		}
		// The runner is registered only when init succeeds.
		mailbox.registerShutdownRunner(new Runnable() {
			public void run() {
				for (int i = 0; i < started.size(); i++)
					((com.melnetix.earutil.Service) started.get(i)).stop();
				try {
					new InitialContext().unbind("EarSupportAdmin");
					UnicastRemoteObject.unexportObject(earAdm, true);
				} catch (Exception e) {
					// the naming service is already gone
				}
				// Shutdown is confirmed even when unbinding or unexporting fails.
				mailbox.confirmShutdown();
			}
		});
	}

	public void run() {
	}

	public Service generateService(Class serviceClass, ClientIdentity clientIdentity)
		throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException {
		// This manager hands out no services, and the methods below reject every call.
		throw new ServiceNotImplementedException(serviceClass);
	}

	public ServiceKey passivateService(Service service) throws ServiceException {
		throw new ServiceException("EarServiceManager does not implement passivateService");
	}

	public Service activateService(ServiceKey serviceKey)
		throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EarServiceManager does not implement activateService");
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EarServiceManager does not implement getActiveServices");
	}
}
