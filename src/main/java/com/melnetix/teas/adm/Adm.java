package com.melnetix.teas.adm;

import com.melnetix.ejb.service.EjbServiceManager;
import com.melnetix.teas.common.JProp;
import com.melnetix.teas.jtm.TransactionService;
import com.melnetix.teas.service.ServiceManager;
import com.melnetix.teas_ejb.container.JContainer;
import com.melnetix.teas_tm.Current;
import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.pelbevia.logging.StandardLogger;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.naming.InitialContext;
import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * The administration object of the EJB server, bound as &lt;teas.name&gt;_Adm: deploys and
 * removes EJB jars in the EJB service and answers TeasAdmin.
 */
public class Adm extends UnicastRemoteObject implements AdmInterface {

	/** the log channel whose level the topic operations show */
	private static final String TOPIC = "Tongserver";

	/** the levels of TeasAdmin's trace menu, and the lowest level of the logger each writes */
	private static final List LEVELS = Arrays.asList(new String[] { "DEBUG", "INFO", "WARN", "ERROR", "UNSET" });
	private static final String[] LOWEST = { "DEBUG", "INFO", "WARNING", "ERROR", null };

	private EjbServiceManager ejbService;

	public Adm(EjbServiceManager ejbService) throws RemoteException {
		super();
		this.ejbService = ejbService;
	}

	public void addBeans(String beans) throws RemoteException {
		try {
			ejbService.createContainer(beans);
		} catch (Exception e) {
			throw new RemoteException("Cannot deploy " + beans + ": " + e.getMessage(), e);
		}
	}

	public void removeBeans(String beans) throws RemoteException {
		if (!ejbService.removeContainer(beans))
			throw new RemoteException("Cannot remove " + beans + ": not deployed");
	}

	public boolean isLoaded(String name) throws RemoteException {
		return ejbService.getContainer(name) != null;
	}

	/** The ejb-names of the deployed beans. */
	public String[] listBeans() throws RemoteException {
		Vector v = new Vector();
		for (Iterator i = ejbService.getContainers().iterator(); i.hasNext();) {
			String[] names = ((JContainer) i.next()).listBeanNames();
			for (int j = 0; j < names.length; j++)
				v.add(names[j]);
		}
		return (String[]) v.toArray(new String[v.size()]);
	}

	/** The names bound at the top of the server's naming. */
	public Vector listContext() throws RemoteException {
		Vector v = new Vector();
		InitialContext ctx = null;
		NamingEnumeration names = null;
		try {
			ctx = new InitialContext();
			names = ctx.list("");
			while (names.hasMore())
				v.add(((NameClassPair) names.next()).getName());
		} catch (NamingException e) {
			throw new RemoteException("Cannot list the names: " + e.getMessage());
		} finally {
			if (names != null) {
				try {
					names.close();
				} catch (NamingException ignored) {
				}
			}
			if (ctx != null) {
				try {
					ctx.close();
				} catch (NamingException ignored) {
				}
			}
		}
		return v;
	}

	public Properties listEnv() throws RemoteException {
		try {
			return new JProp("teas").getFilesEnv();
		} catch (Exception e) {
			throw new RemoteException("Cannot read teas.properties: " + e.getMessage());
		}
	}

	/** False: this is an EJB server. */
	public boolean ping() throws RemoteException {
		return false;
	}

	public void runGC() throws RemoteException {
		System.gc();
	}

	public void setTransactionTimeout(int timeout) throws RemoteException {
		TransactionService ts = (TransactionService) ServiceManager.getTransactionService();
		((Current) ts.getTransactionManager()).setDefaultTimeout(timeout);
	}

	public void syncAllEntities(boolean passivate) throws RemoteException {
		for (Iterator i = ejbService.getContainers().iterator(); i.hasNext();)
			((JContainer) i.next()).syncAll(passivate);
	}

	public String[] getTopics() throws RemoteException {
		return new String[] { TOPIC };
	}

	/** The lowest of DEBUG, INFO and WARN that the channel writes, else ERROR. */
	public String getTopicLevel(String topic) throws RemoteException {
		LogChannel channel = Logger.getCentralLogger().getChannel(topic);
		for (int i = 0; i < 3; i++)
			if (channel.isEnabled(LOWEST[i]))
				return (String) LEVELS.get(i);
		return "ERROR";
	}

	/** Sets the lowest level written to the log file; UNSET goes back to the logger's settings. */
	public void setTopicLevel(String topic, String level) throws RemoteException {
		int i = LEVELS.indexOf(level);
		if (i < 0)
			throw new RemoteException("Unknown level " + level + ": DEBUG, WARN, INFO, ERROR or UNSET");
		((StandardLogger) Logger.getCentralLogger()).setLowestFileLevel(LOWEST[i]);
	}

	/** Ends the server after answering. */
	public void stopServer() throws RemoteException {
		exitLater(0);
	}

	public void killServer() throws RemoteException {
		exitLater(1);
	}

	private void exitLater(final int status) {
		new Thread() {
			public void run() {
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
				System.exit(status);
			}
		}.start();
	}
}
