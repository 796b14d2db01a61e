/*
 * Declares the operations that Adm exports over RMI. Every method throws RemoteException, as
 * java.rmi.Remote requires. The methods that change apps, channels or connections also pass on the
 * container's ServletException.
 */
package com.melnetix.servlet.adm;

import java.rmi.Remote;
import java.rmi.RemoteException;

import javax.servlet.ServletException;

/**
 * Remote interface of the servlet container's administration object, bound as
 * "ServletContainerAdmin".
 */
public interface AdmInterface extends Remote {

    /**
     * Settings such as sessionTimeout and dirListing are passed as strings, not as typed values.
     */
    public void addApp(String id, String docBase, String description, String sessionTimeout,
            String workDirPersistent, String dirListing) throws RemoteException, ServletException;

    public void addChannel(String servletId, String channelId, String methodId, String urlPrefix)
            throws RemoteException, ServletException;

    public void addConnection(String servletId, String methodId, String type, String port)
            throws RemoteException, ServletException;

    /**
     * Combines the arguments of addApp, addConnection and addChannel into a single remote call.
     */
    public void deployApp(String id, String docBase, String description, String sessionTimeout,
            String workDirPersistent, String dirListing, String methodId, String type, String port,
            String channelId, String urlPrefix) throws RemoteException, ServletException;

    public void delConnection(String methodId) throws RemoteException, ServletException;

    public void deleteApp(String id) throws RemoteException, ServletException;

    public void deleteChannel(String channelId) throws RemoteException, ServletException;

    public void disableChannel(String channelId) throws RemoteException, ServletException;

    public void enableChannel(String channelId) throws RemoteException, ServletException;

    public void startApp(String id) throws RemoteException, ServletException;

    public void stopApp(String id) throws RemoteException, ServletException;

    /**
     * Only a transport failure can make this call fail.
     */
    public boolean ping() throws RemoteException;

    /**
     * Ends the server when the secret matches the one in conf/admin/cryp.dat.
     */
    public void stopServer(byte[] secret) throws RemoteException;

    /**
     * Takes whole arrays, so several apps and channels can be undeployed in one call.
     */
    public void undeployApp(String[] servletIds, String[] channelIds) throws RemoteException, ServletException;
}
