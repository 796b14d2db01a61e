/*
 * Manages web applications and their network connections on the servlet container that
 * ServletServiceManager supplies. Applications are registered, started, stopped and removed
 * through the servlet manager. Connection methods are built by reflection from the class mapped to
 * a protocol and configured through JavaBean setters, then reused if an equivalent one is already
 * registered, or else added and initialized; channels on those methods route requests to an
 * application. The createdCm and connectionMethodId fields carry the outcome of the last
 * addConnection or addHttpsConnection call to enableChannel and deployApp, so those calls depend
 * on running in order on one instance.
 */
package com.melnetix.servlet;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.servlet.connectionMethods.ChannelStatus;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.ConnectionMethodManager;
import com.melnetix.servlet.connectionMethods.MelneTixDirector.MelneTixDirectorConnectionMethod;
import com.melnetix.servlet.service.ServletServiceManager;
import com.melnetix.servlet.servletManager.ServletManager;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletException;

public class ServletPub {
	private ServletContainer sc;

	private ServletManager sm;

	private ConnectionMethodManager cmm;

	/**
	 * Set by the last addConnection or addHttpsConnection call that registered a new connection
	 * method. A later call that reuses an existing method clears it. Read by
	 * enableChannel's cleanup.
	 */
	private boolean createdCm = false;

	/**
	 * Id of the connection method chosen by the last addConnection or addHttpsConnection call:
	 * either an equivalent method that was already registered, or the newly added one. deployApp
	 * reads it to attach the channel.
	 */
	private String connectionMethodId = "";

	/**
	 * Receives the connection settings as each connection method is configured.
	 */
	private LogChannel logChannel;

	/**
	 * All three collaborators are read from the container once and kept for the instance's
	 * lifetime.
	 */
	public ServletPub() {
		this.sc = ServletServiceManager.getServletContainer();
		this.sm = this.sc.getServletManager();
		this.cmm = this.sc.getConnectionMethodManager();
		this.logChannel = Logger.getCentralLogger().getChannel("Tongserver");
	}

	/**
	 * Registers the application first, then stores the WAR-only settings under the same id. The
	 * method is synchronized on this instance. wai may be null, as deployApp passes.
	 */
	public synchronized void addApp(String id, String docBase, String description,
			String defaultSessionTimeout, String isWorkDirPersistent, String isDefaultDirectoryDisplayed, String vhost, String vhostAliases,
			MelneTixAppInfo wai) throws ServletException {
		this.sm.add(id, docBase, description, wai);
		this.sm.recordWarOnlySettings(id, defaultSessionTimeout, isWorkDirPersistent, isDefaultDirectoryDisplayed, vhost, vhostAliases);
	}

	/**
	 * Does nothing for an id the servlet manager has no status for. stopApp runs before the
	 * channels are deleted, so the application is stopped and its channels disabled before they
	 * go.
	 */
	public void deleteApp(String id) throws ServletException {
		if (this.sm.getStatus(id) == null)
      return; 
		stopApp(id);
		deleteAllChannels(id);
		this.sm.delete(id);
	}

	/**
	 * Deletes every channel bound to the application and ignores failures on single channels.
	 * Afterwards it removes each connection method that held one of those channels and now has
	 * none. Methods that never held any of this application's channels are left alone, even when
	 * they are empty.
	 */
	public static void deleteAllChannels(String id) {
		ConnectionMethodManager cmm = ServletServiceManager.getServletContainer()
				.getConnectionMethodManager();
		if (cmm == null)
      return; 
		// Each method id is recorded once. For example, the pairs (m1,c1), (m1,c2), (m2,c3) give
		// [m1, m2].
		Vector methodIDs = new Vector();
		String[][] channelIDs = getChannelIDs(id);
		for (int i = 0; i < channelIDs.length; i++) {
			String methodID = channelIDs[i][0];
			String channelID = channelIDs[i][1];
			ConnectionMethod cm = cmm.get(methodID);
			if (cm != null) {
				if (!methodIDs.contains(methodID))
					methodIDs.addElement(methodID);
				try {
					cm.deleteChannel(channelID);
				} catch (ConnectionMethodException cme) {
				}
			}
		}
		Enumeration elements = methodIDs.elements();
		while (elements.hasMoreElements()) {
			String methodID = (String) elements.nextElement();
			try {
				deleteCMIfEmpty(methodID);
			} catch (ConnectionMethodException cme) {
			}
		}
	}

	/**
	 * Unregisters the method from the manager and then destroys it, but only when it has no
	 * channels left. A missing manager or method is a no-op. Failures from delete or destroy
	 * propagate to the caller.
	 */
	public static void deleteCMIfEmpty(String methodID) throws ConnectionMethodException {
		ConnectionMethodManager cmm = ServletServiceManager.getServletContainer()
				.getConnectionMethodManager();
		if (cmm == null)
      return; 
		ConnectionMethod cm = cmm.get(methodID);
		if (cm == null)
      return; 
		String[] ids = cm.getChannelIDs();
		if (ids.length == 0) {
			cmm.delete(methodID);
			cm.destroy();
		}
	}

	/**
	 * Returns a {methodID, channelID} pair for every channel whose status names the application,
	 * in manager and channel order. The result is an empty array when none match.
	 */
	public static String[][] getChannelIDs(String id) {
		ConnectionMethodManager cmm = ServletServiceManager.getServletContainer()
				.getConnectionMethodManager();
		String[] methodIDs = cmm.getIDs();
		// The two vectors grow in step, so entry i of each belongs to the same match; length
		// counts the matches to size the result.
		Vector channelIDs = new Vector();
		Vector methodIDsVector = new Vector();
		int length = 0;
		for (int i = 0; i < methodIDs.length; i++) {
			ConnectionMethod cm = cmm.get(methodIDs[i]);
			String[] cIDs = cm.getChannelIDs();
			for (int j = 0; j < cIDs.length; j++) {
				ChannelStatus status = cm.getChannelStatus(cIDs[j]);
				if (status.servletID.equals(id)) {
					channelIDs.addElement(cIDs[j]);
					methodIDsVector.addElement(methodIDs[i]);
					length++;
				}
			}
		}
		String[][] channelServletIDs = new String[length][];
		Enumeration channels = channelIDs.elements();
		Enumeration methods = methodIDsVector.elements();
		for (int i = 0; i < length; i++) {
			String channelID = (String) channels.nextElement();
			String methodID = (String) methods.nextElement();
			channelServletIDs[i] = new String[] { methodID, channelID };
		}
		return channelServletIDs;
	}

	/**
	 * Disables and then deletes every channel bound to the servlet. The first failure stops the
	 * scan and is wrapped in a ServletException; channels handled before it stay deleted.
	 */
	public void stopChannel(String servletID) throws ServletException {
		String[] methodIDs = this.cmm.getIDs();
		try {
			for (int i = 0; i < methodIDs.length; i++) {
				ConnectionMethod cm = this.cmm.get(methodIDs[i]);
				String[] cIDs = cm.getChannelIDs();
				for (int j = 0; j < cIDs.length; j++) {
					ChannelStatus status = cm.getChannelStatus(cIDs[j]);
					if (status.servletID.equals(servletID)) {
						cm.disableChannel(cIDs[j]);
						cm.deleteChannel(cIDs[j]);
					}
				}
			}
		} catch (ConnectionMethodException cme) {
			throw new ServletException(new StringBuffer().append("Error deleting channels for webapp ")
					.append(servletID).toString(), cme);
		}
	}

	public void startApp(String id) throws ServletException {
		// Starts the application only if it is not already running; otherwise it just prints a
		// notice to standard output.
		if (!this.sm.getStatus(id).running) {
			this.sm.start(id);
		} else {
			System.out.println(new StringBuffer().append("Application:").append(id)
					.append(" have already been started!").toString());
		}
	}

	/**
	 * Does nothing for an unknown id. The channels are disabled even when the application was
	 * already stopped.
	 */
	public void stopApp(String id) throws ServletException {
		if (this.sm.getStatus(id) == null)
      return; 
		if (this.sm.getStatus(id).running)
			this.sm.stop(id);
		setServletChannelStatus(id, false);
	}

	/**
	 * Enables or disables every channel whose status names the servlet. Missing methods and null
	 * statuses are skipped, and a failure on one channel is ignored so the remaining channels are
	 * still processed.
	 */
	public static void setServletChannelStatus(String servletID, boolean enable) {
		ConnectionMethodManager cmm = ServletServiceManager.getServletContainer()
				.getConnectionMethodManager();
		if (cmm == null)
      return; 
		String[] keys = cmm.getIDs();
    for (int i = 0; i < keys.length; i++) {
      ConnectionMethod cm = cmm.get(keys[i]);
      if (cm == null) {
      	continue;
      }
      String[] channelIDs = cm.getChannelIDs();
      for (int j = 0; j < channelIDs.length; j++) {
      	ChannelStatus channelStatus = cm.getChannelStatus(channelIDs[j]);
        if ((channelStatus != null) && (channelStatus.servletID.equals(servletID))) {
          try {
            if (enable) {
            	cm.enableChannel(channelIDs[j]);
            } else {
            	cm.disableChannel(channelIDs[j]);
            }
          } catch (ConnectionMethodException cme) {
          }
        }
      }
    }
	}

	public void addChannel(String servletId, String channelId, String methodId, String pattern)
			throws ServletException {
		// The method must already be registered under methodId; deployApp passes the id that
		// addConnection stored.
		ConnectionMethod cm = this.cmm.get(methodId);
		if (cm == null) {
			throw new ServletException(new StringBuffer().append("Connection method ").append(methodId)
					.append(" not found").toString());
		}
		try {
			cm.addChannel(channelId, pattern, servletId);
		} catch (ConnectionMethodException e) {
			throw new ServletException(new StringBuffer().append("Error adding channel ").append(channelId)
					.toString(), e);
		}
	}

	public void deleteChannel(String channelId) throws ServletException {
		// The owning method is found by scanning every registered method for this channel id.
		String methodId = getMethodIDbyChannelID(channelId);
		ConnectionMethod cm = this.cmm.get(methodId);
		if (cm == null) {
			throw new ServletException(new StringBuffer().append("Connection method ").append(methodId)
					.append(" not found").toString());
		}
		try {
			cm.deleteChannel(channelId);
		} catch (ConnectionMethodException cme) {
			throw new ServletException(new StringBuffer().append("Error deleting channel ").append(channelId)
					.toString(), cme);
		}
	}

	public void enableChannel(String channelId) throws ServletException {
		String methodId = getMethodIDbyChannelID(channelId);
		ConnectionMethod cm = this.cmm.get(methodId);
		if (cm == null) {
			throw new ServletException(new StringBuffer().append("Connection method ").append(methodId)
					.append(" not found").toString());
		}
		try {
			cm.enableChannel(channelId);
		} catch (ConnectionMethodException e) {
			// cleanup deletes the channel. It also destroys and unregisters the method, but only
			// when the last addConnection or addHttpsConnection call created a new one rather than
			// reusing one.
			cleanup(cm, methodId, this.createdCm, channelId);
			throw new ServletException(new StringBuffer().append("Failed to enable channel ").append(channelId)
					.toString(), e);
		}
	}

	public void disableChannel(String channelId) throws ServletException {
		String methodId = getMethodIDbyChannelID(channelId);
		ConnectionMethod cm = this.cmm.get(methodId);
		if (cm == null) {
			throw new ServletException(new StringBuffer().append("Connection method ").append(methodId)
					.append(" not found").toString());
		}
		try {
			cm.disableChannel(channelId);
		} catch (ConnectionMethodException cme) {
			throw new ServletException(new StringBuffer().append("Failed to disable channel ")
					.append(channelId).toString(), cme);
		}
	}

	// find the connection method of the given protocol listening on the given port
	public ConnectionMethod getConnnectionMethod(String protocol, String port) {
		// Returns the first method whose type matches the protocol, ignoring case, and whose port
		// equals the port, or null when none does. A non-numeric port throws NumberFormatException
		// here.
		String[] keys = this.cmm.getIDs();
		int portInt = new Integer(port).intValue();
		for (int i = 0; i < keys.length; i++) {
			ConnectionMethod cm = this.cmm.get(keys[i]);
			if ((cm.getType().equalsIgnoreCase(protocol)) && (portInt == cm.getPort())) {
				return cm;
			}
		}
		return null;
	}

	public void addConnection(String servletId, String connctionMethodId, String protocol, String port)
			throws ServletException {
		// Optional settings stay null so the connection method keeps its own defaults. Compression
		// is passed as "off".
		addConnection(servletId, connctionMethodId, protocol, port, null, null, null, null, "off");
	}

	/**
	 * Passes null for the prefix hint, session affinity, auth key and bind address, so their
	 * setters are skipped.
	 */
	public void addConnection(String servletId, String connctionMethodId, String protocol, String port,
			String maxHandlers, String maxQueue, String clientTimeout, String threadTimeout,
			String enableCompress) throws ServletException {
		addConnection(servletId, connctionMethodId, protocol, port, maxHandlers, maxQueue, clientTimeout,
				threadTimeout, null, null, null, null, enableCompress);
	}

	/**
	 * Builds a fresh method from the class mapped to the protocol and sets the properties that
	 * were supplied. It then reuses a registered method that reports itself equivalent, or else
	 * registers and initializes the new one under the caller's id. Either way,
	 * this.connectionMethodId and this.createdCm record the outcome.
	 */
	public void addConnection(String servletId, String connctionMethodId, String protocol, String port,
			String maxHandlers, String maxQueue, String clientTimeout, String threadTimeout,
			String prefixHint, String sessionAffinity, String authKey, String bindAddr,
			String enableCompress) throws ServletException {
		BeanInfo bi = null;
		ConnectionMethod cm = null;
		// An unmapped protocol gives a null class name. Class.forName then throws
		// NullPointerException, which the catch below wraps.
		String className = (String) this.cmm.getDefaultConnectionMethods().get(protocol);
		try {
			Class cls = Class.forName(className);
			bi = Introspector.getBeanInfo(cls);
			cm = (ConnectionMethod) cls.newInstance();
		} catch (Exception e) {
			throw new ServletException(
					new StringBuffer().append("Error creating connection method ").append(protocol).toString(),
					e);
		}
		// Properties are matched by name, and any not listed keep the class defaults. A null
		// argument skips its setter. Port is the exception and is always set.
		PropertyDescriptor[] pds = bi.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			String name = pds[i].getName();
			Object[] args = new Object[1];
			try {
				if (name.equals("Port")) {
					// A non-numeric port throws NumberFormatException, which is an
					// IllegalArgumentException, so the catch below swallows it and Port is left
					// unset.
					Integer portInt = new Integer(port);
					args[0] = portInt;
					pds[i].getWriteMethod().invoke(cm, args);
					// log connection info
					this.logChannel.write(6, new StringBuffer().append(servletId)
							.append(" add connection, Port:").append(portInt).toString());
				} else if (name.equals("MaxHandlers")) {
					if (maxHandlers != null) {
						args[0] = new Integer(maxHandlers);
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("MaxQueue")) {
					if (maxQueue != null) {
						args[0] = new Integer(maxQueue);
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("ClientTimeout")) {
					if (clientTimeout != null) {
						// Timeouts are given in seconds and stored in milliseconds: "30" becomes
						// 30000.
						args[0] = new Integer(Integer.parseInt(clientTimeout) * 1000);
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("ThreadTimeout")) {
					if (threadTimeout != null) {
						args[0] = new Integer(Integer.parseInt(threadTimeout) * 1000);
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equalsIgnoreCase("Compress")) {
					if (enableCompress != null) {
						args[0] = enableCompress;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("PrefixHint")) {
					if (prefixHint != null) {
						args[0] = prefixHint;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("SessionAffinity")) {
					if (sessionAffinity != null) {
						args[0] = sessionAffinity;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals(MelneTixDirectorConnectionMethod.BIND_ADDR)) {
					if (bindAddr != null) {
						args[0] = bindAddr;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals(MelneTixDirectorConnectionMethod.AUTH_KEY)) {
					if (authKey != null) {
						args[0] = authKey;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				}
			} catch (IllegalAccessException iae) {
			} catch (IllegalArgumentException iae2) {
			} catch (InvocationTargetException ite) {
				// A setter that fails by reflection is skipped, and the remaining properties are
				// still set.
				continue;
			}
		}
		// When an equivalent method is already registered, that method is kept and the newly built
		// instance is dropped. connectionMethodId then takes the existing id. For example, if
		// "http1" is equivalent, a call that passes "http2" leaves connectionMethodId as "http1".
		ConnectionMethod registeredCm = null;
		String[] ids = this.cmm.getIDs();
		for (int i = 0; i < ids.length; i++) {
			ConnectionMethod existing = this.cmm.get(ids[i]);
			if ((existing != null) && (existing.equivalent(cm))) {
				registeredCm = existing;
				this.createdCm = false;
				this.connectionMethodId = ids[i];
				break;
			}
		}
		if (registeredCm == null) {
			try {
				registeredCm = cm;
				// The flag is set before add, so it stays true even when add fails.
				this.createdCm = true;
				this.connectionMethodId = connctionMethodId;
				this.cmm.add(this.connectionMethodId, registeredCm);
			} catch (ConnectionMethodException cme) {
				throw new ServletException(new StringBuffer().append("can not adding connection method ")
						.append(connctionMethodId).append(", the port ").append(port)
						.append(" may be used by others").toString(),
						cme);
			}
			try {
				// Initialization runs only after the method has been registered, and only for a
				// newly created method.
				registeredCm.initialize(this.connectionMethodId, this.sm);
			} catch (ConnectionMethodException cme2) {
				// With a null method, cleanup only unregisters the id, because createdCm is true
				// here. The servlet that addApp registered is then deleted from the servlet
				// manager.
				cleanup(null, this.connectionMethodId, this.createdCm, null);
				this.sm.delete(servletId);
				throw new ServletException(new StringBuffer()
						.append("Initialization of connection method on ").append(port).append(" failed.")
						.toString(), cme2);
			} catch (NoSuchMethodError nsme) {
				cleanup(null, this.connectionMethodId, this.createdCm, null);
				this.sm.delete(servletId);
				throw new ServletException(
						"can not add connection, the required libraries may be lost", nsme);
			}
		}
	}

	/**
	 * Follows the same flow as the main addConnection, with the key store password, key store
	 * location and client authentication added in place of the director settings. Each value that
	 * is set is logged at level 7, with the password masked.
	 */
	public void addHttpsConnection(String servletId, String connctionMethodId, String protocol,
			String port, String maxHandlers, String maxQueue, String clientTimeout,
			String threadTimeout, String password, String keyStoreLocation, String isClientAuth,
			String enableCompress) throws ServletException {
		BeanInfo bi = null;
		ConnectionMethod cm = null;
		String className = (String) this.cmm.getDefaultConnectionMethods().get(protocol);
		try {
			Class cls = Class.forName(className);
			bi = Introspector.getBeanInfo(cls);
			cm = (ConnectionMethod) cls.newInstance();
		} catch (Exception e) {
			throw new ServletException(
					new StringBuffer().append("Error creating connection method ").append(protocol).toString(),
					e);
		}
		PropertyDescriptor[] pds = bi.getPropertyDescriptors();
		for (int i = 0; i < pds.length; i++) {
			String name = pds[i].getName();
			Object[] args = new Object[1];
			try {
				if (name.equals("Port")) {
					Integer portInt = new Integer(port);
					args[0] = portInt;
					pds[i].getWriteMethod().invoke(cm, args);
					// log connection info
					this.logChannel.write(6, new StringBuffer().append(servletId)
							.append(":Add connection, Port:").append(portInt).toString());
				} else if (name.equals("MaxHandlers")) {
					if (maxHandlers != null) {
						Integer maxHandlersInt = new Integer(maxHandlers);
						args[0] = maxHandlersInt;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info
						this.logChannel.write(7,
								new StringBuffer().append(servletId).append(":Add connection, MaxHandlers:")
										.append(maxHandlersInt).toString());
					}
				} else if (name.equals("MaxQueue")) {
					if (maxQueue != null) {
						Integer maxQueueInt = new Integer(maxQueue);
						args[0] = maxQueueInt;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info
						this.logChannel.write(7, new StringBuffer().append(servletId)
								.append(":Add connection, MaxQueue:").append(maxQueueInt).toString());
					}
				} else if (name.equals("ClientTimeout")) {
					if (clientTimeout != null) {
						Integer clientTimeoutInt = new Integer(Integer.parseInt(clientTimeout) * 1000);
						args[0] = clientTimeoutInt;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info
						this.logChannel.write(7, new StringBuffer().append(servletId)
								.append(":Add connection, ClientTimeout:").append(clientTimeoutInt).toString());
					}
				} else if (name.equals("ThreadTimeout")) {
					if (threadTimeout != null) {
						// Converted the same way: "60" seconds becomes 60000.
						Integer threadTimeoutInt = new Integer(Integer.parseInt(threadTimeout) * 1000);
						args[0] = threadTimeoutInt;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info
						this.logChannel.write(7, new StringBuffer().append(servletId)
								.append(":Add connection, ThreadTimeout:").append(threadTimeoutInt).toString());
					}
				} else if (name.equals("Password")) {
					if (password != null) {
						args[0] = password;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info, without the password itself
						this.logChannel.write(7, new StringBuffer().append(servletId)
								.append(":Add connection, passowrd:").append("******").toString());
					}
				} else if (name.equalsIgnoreCase("Compress")) {
					if (enableCompress != null) {
						args[0] = enableCompress;
						pds[i].getWriteMethod().invoke(cm, args);
					}
				} else if (name.equals("KeyStoreLocation")) {
					if (keyStoreLocation != null) {
						args[0] = keyStoreLocation;
						pds[i].getWriteMethod().invoke(cm, args);
						// log connection info
						this.logChannel.write(7, new StringBuffer().append(servletId)
								.append(":Add connection, keyStoreLocation:").append(keyStoreLocation)
								.toString());
					}
				} else if (name.equals("ClientAuthentication")) {
					// Always set. new Boolean(String) gives true only for "true" in any case, so
					// null or any other text gives false.
					args[0] = new Boolean(isClientAuth);
					pds[i].getWriteMethod().invoke(cm, args);
					// log connection info
					this.logChannel.write(7,
							new StringBuffer().append(servletId).append(":Add connection, clientAuthentication:")
									.append(isClientAuth).toString());
				}
			} catch (IllegalAccessException iae) {
			} catch (IllegalArgumentException iae2) {
			} catch (InvocationTargetException ite) {
				continue;
			}
		}
		ConnectionMethod registeredCm = null;
		String[] ids = this.cmm.getIDs();
		for (int i = 0; i < ids.length; i++) {
			ConnectionMethod existing = this.cmm.get(ids[i]);
			if ((existing != null) && (existing.equivalent(cm))) {
				registeredCm = existing;
				this.createdCm = false;
				this.connectionMethodId = ids[i];
				break;
			}
		}
		if (registeredCm == null) {
			try {
				registeredCm = cm;
				this.createdCm = true;
				this.connectionMethodId = connctionMethodId;
				this.cmm.add(this.connectionMethodId, registeredCm);
			} catch (ConnectionMethodException cme) {
				throw new ServletException(new StringBuffer().append("can not adding connection method ")
						.append(connctionMethodId).append(", the port ").append(port)
						.append(" may be used by others").toString(),
						cme);
			}
			try {
				registeredCm.initialize(this.connectionMethodId, this.sm);
			} catch (ConnectionMethodException cme2) {
				// Same cleanup as addConnection; only the message differs.
				cleanup(null, this.connectionMethodId, this.createdCm, null);
				this.sm.delete(servletId);
				throw new ServletException(new StringBuffer()
						.append("can not access this connection, the port ").append(port)
						.append(" may be used by others").toString(), cme2);
			} catch (NoSuchMethodError nsme) {
				cleanup(null, this.connectionMethodId, this.createdCm, null);
				this.sm.delete(servletId);
				throw new ServletException(
						"can not add connection, the required libraries may be lost", nsme);
			}
		}
	}

	public String[] getConnectionID() throws ServletException {
		return this.cmm.getIDs();
	}

	/**
	 * Deletes every channel before removing the method. A channel failure aborts the call, leaving
	 * earlier channels deleted and the method still registered. The method is unregistered before
	 * it is destroyed.
	 */
	public void delConnection(String id) throws ServletException {
		ConnectionMethod cm = this.cmm.get(id);
		String[] cids = cm.getChannelIDs();
		for (int i = 0; i < cids.length; i++) {
			try {
				cm.deleteChannel(cids[i]);
			} catch (ConnectionMethodException cme) {
				throw new ServletException(new StringBuffer().append("Error deleting channel ").append(cids[i])
						.toString(), cme);
			}
		}
		try {
			this.cmm.delete(id);
			cm.destroy();
		} catch (ConnectionMethodException cme) {
			throw new ServletException(
					new StringBuffer().append("Error deleting connection method ").append(id).toString(), cme);
		}
	}

	/**
	 * Returns the id of the first method that holds the channel, or null if none holds it.
	 */
	String getMethodIDbyChannelID(String channelID) {
		String[] ids = this.cmm.getIDs();
		for (int i = 0; i < ids.length; i++) {
			ConnectionMethod cm = this.cmm.get(ids[i]);
			String[] cids = cm.getChannelIDs();
			for (int j = 0; j < cids.length; j++) {
				if (cids[j].equals(channelID)) {
					return ids[i];
				}
			}
		}
		return null;
	}

	public boolean ping() {
		return true;
	}

	/**
	 * The steps must run in this order: addChannel uses this.connectionMethodId, which
	 * addConnection just set and which may name an existing equivalent method. A failure part-way
	 * through leaves the earlier steps in place, except for the cleanup that addConnection and
	 * enableChannel perform.
	 */
	public void deployApp(String servletId, String docBase, String description, String defaultSessionTimeout,
			String isWorkDirPersistent, String isDefaultDirectoryDisplayed, String vhost, String vhostAliases, String connctionMethodId,
			String protocol, String port, String channelId, String pattern) throws ServletException {
		addApp(servletId, docBase, description, defaultSessionTimeout, isWorkDirPersistent, isDefaultDirectoryDisplayed, vhost, vhostAliases,
				null);
		addConnection(servletId, connctionMethodId, protocol, port);
		addChannel(servletId, channelId, this.connectionMethodId, pattern);
		enableChannel(channelId);
		startApp(servletId);
	}

	/**
	 * servletIds and channelIds are parallel arrays. Each registered servlet is stopped, the
	 * method owning its channel is recorded once, and the servlet is deleted. Afterwards each
	 * recorded method is removed. Unregistered ids are skipped.
	 */
	public void undeployApp(String[] servletIds, String[] channelIds) throws ServletException {
		int size = servletIds.length;
		// One slot per servlet is enough, because each servlet adds at most one method id.
		String[] methodIds = new String[size];
		for (int i = 0; i < size; i++) {
			methodIds[i] = "";
		}
		String currentChannel = "";
		String[] oldServletIds = this.sm.getServletIDs();
		int mSize = 0;
		for (int i = 0; i < size; i++) {
			boolean registered = false;
			for (int j = 0; j < oldServletIds.length; j++) {
				if (oldServletIds[j].equals(servletIds[i])) {
					registered = true;
					break;
				}
			}
			if (registered) {
				stopApp(servletIds[i]);
				currentChannel = channelIds[i];
				// The owner is looked up before deleteApp runs, because deleteApp deletes the
				// channel and its empty method, after which neither could be found.
				String methodId = getMethodIDbyChannelID(currentChannel);
				if (methodId != null) {
					int arrayLength = 0;
					// The scan ends with arrayLength equal to mSize only when methodId is not yet
					// recorded. For example, servlets a and b with channels on m record m once,
					// leaving mSize at 1.
					for (arrayLength = 0; arrayLength < mSize; arrayLength++) {
						if (methodIds[arrayLength].equals(methodId))
							break;
					}
					if (arrayLength == mSize) {
						methodIds[mSize] = methodId;
						mSize++;
					}
				}
				deleteApp(servletIds[i]);
			}
		}
		// Each collected connection method that is still registered is deleted as a whole, with
		// every channel it still holds.
		for (int k = 0; k < mSize; k++)
			if (this.cmm.get(methodIds[k]) != null)
				delConnection(methodIds[k]);
	}

	/**
	 * Undoes as much as it is given, on a best-effort basis, and ignores every failure. The
	 * channel is deleted only if both the method and the channel are given. The method is
	 * destroyed, and its id unregistered, only when createdConMethod is true.
	 */
	private void cleanup(ConnectionMethod currentConMethod, String currentMethodID,
			boolean createdConMethod, String currentChannel) {
		if ((currentConMethod != null) && (currentChannel != null)) {
			try {
				currentConMethod.deleteChannel(currentChannel);
			} catch (ConnectionMethodException cme) {
			}
		}
		if ((currentConMethod != null) && (createdConMethod)) {
			try {
				currentConMethod.destroy();
			} catch (ConnectionMethodException cme) {
			}
		}
		ConnectionMethodManager cmm = ServletServiceManager.getServletContainer()
				.getConnectionMethodManager();
		if ((cmm != null) && (currentMethodID != null) && (createdConMethod))
			try {
				cmm.delete(currentMethodID);
			} catch (ConnectionMethodException cme) {
			}
	}
}
