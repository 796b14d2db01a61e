/*
 * Starts the teas services and binds an Adm object under a configured name at init, then deploys
 * and undeploys EJB jars on demand through createContainer and removeContainer. Each deployed jar
 * gets a JContainer over its own URLClassLoader, plus one container MBean and one MBean per bean
 * on the platform MBeanServer. It is kept in containers under its absolute path. The shutdown
 * runner removes every container in deployment order, unbinds and unexports the Adm, and then
 * stops the teas services.
 */
package com.melnetix.ejb.service;

import com.melnetix.teas.adm.Adm;
import com.melnetix.teas.common.JProp;
import com.melnetix.teas.container.JmxContainer;
import com.melnetix.teas.container.JmxEntityFactory;
import com.melnetix.teas.container.JmxMdbFactory;
import com.melnetix.teas.container.JmxSbfFactory;
import com.melnetix.teas.container.JmxSblFactory;
import com.melnetix.teas.container.PrincipalFactoryImpl;
import com.melnetix.teas.jtm.TransactionService;
import com.melnetix.teas.naming.NamingManager;
import com.melnetix.teas.security.MethodGuard;
import com.melnetix.teas.security.RoleGuard;
import com.melnetix.teas_ejb.container.BeanFactory;
import com.melnetix.teas_ejb.container.JContainer;
import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.JMdbFactory;
import com.melnetix.teas_ejb.container.JStatefulFactory;
import com.melnetix.teas_ejb.container.JStatelessFactory;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescLoader;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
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
import java.net.URL;
import java.net.URLClassLoader;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.naming.InitialContext;

/**
 * Kernel service that starts the teas services listed in conf/ejb/teas.properties (transactions,
 * JMX, datasources, ...) at init and stops them in reverse order at shutdown. It also holds the EJB
 * containers, one per deployed jar, with their teas.container MBeans, and the Adm object bound as
 * &lt;teas.name&gt;_Adm that deploys and removes them.
 */
public class EjbServiceManager implements ServiceManager {
	private ServiceHandle handle;
	/**
	 * Static, so getAdm returns the Adm of the last init, or null before any.
	 */
	private static Adm adm = null;
	/**
	 * Kept so that shutdown unbinds the same name that init bound.
	 */
	private String admName = null;
	/** jar path to its container */
	private Map containers = new LinkedHashMap();

	public EjbServiceManager() {
		handle = new ServiceHandle("EjbServiceManager", this);
	}

	public ServiceHandle getHandle() {
		return handle;
	}

	/**
	 * The teas services bind their datasources and the UserTransaction through InitialContext.
	 */
	public ServiceHandle[] getDependencies() {
		ServiceHandle[] dependencies = new ServiceHandle[1];
		dependencies[0] = new ServiceHandle("NamingServiceManager", null);
		return dependencies;
	}

	public void init(final ServiceMessageMailbox mailbox) throws ServiceManagerException {
		try {
			// The teas services start before the Adm is made and bound. A teas ServiceException is
			// rethrown without stopping anything. Any later failure (Adm creation, property
			// lookup, binding) first stops the services again.
			com.melnetix.teas.service.ServiceManager.getInstance().startServices();
			adm = new Adm(this);
			// The name comes from teas.name in the teas properties with _Adm appended; without the
			// property it is teas_Adm.
			admName = new JProp("teas").getFilesEnv().getProperty("teas.name", "teas") + "_Adm";
			// rebind replaces any object already bound under that name.
			new InitialContext().rebind(admName, adm);
		} catch (com.melnetix.teas.service.ServiceException e) {
			throw new ServiceManagerException(e);
		} catch (Exception e) {
			try {
				com.melnetix.teas.service.ServiceManager.getInstance().stopServices();
			} catch (com.melnetix.teas.service.ServiceException e2) {
				// no teas services were started
			}
			throw new ServiceManagerException(e);
		}
		mailbox.registerShutdownRunner(new Runnable() {
			public void run() {
				try {
					// Keys are copied first because removeContainer removes entries from the map;
					// the array keeps deployment order.
					String[] names = (String[]) containers.keySet().toArray(new String[0]);
					for (int i = 0; i < names.length; i++)
						removeContainer(names[i]);
					// If anything in this block throws, the rest of it is skipped, but the teas
					// services below are still stopped.
					new InitialContext().unbind(admName);
					UnicastRemoteObject.unexportObject(adm, true);
				} catch (Exception e) {
					// the naming service is already gone
				}
				try {
					com.melnetix.teas.service.ServiceManager.getInstance().stopServices();
				} catch (com.melnetix.teas.service.ServiceException e) {
					// no teas services were started
				}
				mailbox.confirmShutdown();
			}
		});
	}

	public static Adm getAdm() {
		return adm;
	}

	/**
	 * Deploys an EJB jar: a container over its own class loader, a factory per bean (whose homes
	 * bind themselves), and the MBeans of the container and its beans.
	 */
	public synchronized JContainer createContainer(String fileName) throws Exception {
		File file = new File(fileName);
		if (!file.exists())
			throw new java.io.FileNotFoundException(fileName);
		String path = file.getAbsolutePath();
		// The key is the absolute path, so the same jar named by a relative and an absolute path
		// counts as one deployment and is refused the second time.
		if (containers.containsKey(path))
			throw new IllegalStateException(fileName + " is already deployed");
		// An application loader registered under this exact path becomes the parent; otherwise
		// this class's own loader does.
		ClassLoader earLoader = com.melnetix.earutil.EarLoaderCollector.getInstance().getEarLoader(path);
		ClassLoader loader = new URLClassLoader(new URL[] { file.toURI().toURL() }, earLoader != null ? earLoader : getClass().getClassLoader());
		DeploymentDesc dd = DeploymentDescLoader.load(path, loader);
		String name = file.getName();
		// The container name is the jar's simple file name, and it also names the MBeans.
		JContainer cont = new JContainer(name, path, loader);
		cont.setContainerNaming(NamingManager.getInstance());
		cont.setTransactionManager(((TransactionService) com.melnetix.teas.service.ServiceManager
				.getTransactionService()).getTransactionManager());
		cont.setPrincipalFactory(new PrincipalFactoryImpl());
		cont.setMethodGuard(new MethodGuard());
		cont.setRoleGuard(new RoleGuard());
		cont.setEjbDescriptor(dd);
		BeanDesc[] beans = dd.getBeanDesc();
		// A RuntimeException while adding beans removes the partly built container; it has not yet
		// been put in containers, so the map is left unchanged.
		try {
			for (int i = 0; i < beans.length; i++)
				cont.addBean(beans[i]);
		} catch (RuntimeException e) {
			cont.remove();
			throw e;
		}
		// The container is recorded before its MBeans are registered.
		containers.put(path, cont);
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		mbs.registerMBean(new JmxContainer(cont), containerName(cont));
		for (int i = 0; i < beans.length; i++) {
			BeanFactory bf = cont.getBeanFactory(beans[i].getEjbName());
			Object mbean;
			// The MBean type follows the factory's class; any factory that is not stateless,
			// stateful or entity is cast to the message-driven factory.
			if (bf instanceof JStatelessFactory)
				mbean = new JmxSblFactory((JStatelessFactory) bf);
			else if (bf instanceof JStatefulFactory)
				mbean = new JmxSbfFactory((JStatefulFactory) bf);
			else if (bf instanceof JEntityFactory)
				mbean = new JmxEntityFactory((JEntityFactory) bf);
			else
				mbean = new JmxMdbFactory((JMdbFactory) bf);
			mbs.registerMBean(mbean, beanName(cont, beans[i].getEjbName()));
		}
		return cont;
	}

	/** Undeploys a jar; false when it is not deployed. */
	public synchronized boolean removeContainer(String fileName) {
		// Accepts either the path or the simple file name, as getContainer does.
		JContainer cont = getContainer(fileName);
		if (cont == null)
			return false;
		containers.remove(cont.getFileName());
		MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
		String[] beans = cont.listBeanNames();
		try {
			// MBean names are rebuilt from the container name and its current bean names, in the
			// same form createContainer registered them.
			mbs.unregisterMBean(containerName(cont));
			for (int i = 0; i < beans.length; i++)
				mbs.unregisterMBean(beanName(cont, beans[i]));
		} catch (Exception e) {
			// already unregistered
		}
		// The container itself is removed last, after its MBeans.
		cont.remove();
		return true;
	}

	/** The container of a jar, by its path or its file name; null when not deployed. */
	public synchronized JContainer getContainer(String fileName) {
		// Looks up by absolute path first, then by simple file name. With two jars of the same
		// name in different directories, the name lookup returns the one deployed first, since
		// containers keeps insertion order.
		JContainer cont = (JContainer) containers.get(new File(fileName).getAbsolutePath());
		if (cont == null) {
			Object[] all = containers.values().toArray();
			for (int i = 0; i < all.length; i++) {
				if (((JContainer) all[i]).getName().equals(fileName))
					return (JContainer) all[i];
			}
		}
		return cont;
	}

	public synchronized Collection getContainers() {
		// Returns a copy, so callers may iterate while containers changes.
		return new ArrayList(containers.values());
	}

	private static ObjectName containerName(JContainer cont) throws Exception {
		// ObjectName.quote wraps and escapes the name, so a jar a.jar gives
		// teas:type=Container,name="a.jar", and a bean Foo in it gives
		// teas:type=EJB,container="a.jar",name="Foo".
		return new ObjectName("teas:type=Container,name=" + ObjectName.quote(cont.getName()));
	}

	private static ObjectName beanName(JContainer cont, String ejbName) throws Exception {
		return new ObjectName("teas:type=EJB,container=" + ObjectName.quote(cont.getName()) + ",name="
				+ ObjectName.quote(ejbName));
	}

	public void run() {
		// The teas services run on their own threads.
	}

	public Service generateService(Class serviceClass, ClientIdentity clientIdentity)
		throws ServiceManagerException, ServiceNotAvailableException, ServiceNotImplementedException {
		throw new ServiceNotImplementedException(serviceClass);
	}

	public ServiceKey passivateService(Service service) throws ServiceException {
		throw new ServiceException("EjbServiceManager does not implement passivateService");
	}

	public Service activateService(ServiceKey serviceKey)
		throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EjbServiceManager does not implement activateService");
	}

	public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
		throw new ServiceException("EjbServiceManager does not implement getActiveServices");
	}
}
