/*
 * Declares, as an RMI remote interface, the calls an administration client makes on a running EJB
 * server: adding, removing and listing beans, reading and setting topic levels, listing the naming
 * context and environment, ping, garbage collection, the transaction timeout, entity
 * synchronisation, and stopping or killing the server. Each call declares RemoteException, so a
 * client must handle transport failures on every call.
 */
package com.melnetix.teas.adm;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Properties;
import java.util.Vector;

/**
 * Remote administration of an EJB server, as TeasAdmin drives it.
 */
public interface AdmInterface extends Remote {
	public void addBeans(String beans) throws RemoteException;
	public String getTopicLevel(String topic) throws RemoteException;
	public String[] getTopics() throws RemoteException;
	public boolean isLoaded(String name) throws RemoteException;
	public void killServer() throws RemoteException;
	public String[] listBeans() throws RemoteException;
	public Vector listContext() throws RemoteException;
	public Properties listEnv() throws RemoteException;
	public boolean ping() throws RemoteException;
	public void removeBeans(String beans) throws RemoteException;
	public void runGC() throws RemoteException;
	public void setTopicLevel(String topic, String level) throws RemoteException;
	public void setTransactionTimeout(int timeout) throws RemoteException;
	public void stopServer() throws RemoteException;
	public void syncAllEntities(boolean passivate) throws RemoteException;
}
