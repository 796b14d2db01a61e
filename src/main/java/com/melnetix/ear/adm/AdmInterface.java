/*
 * Declares the remote operations on deployed applications: listing, deploying, redeploying,
 * starting, stopping and undeploying them, reading and writing their Deployment, and a ping. Every
 * method declares RemoteException, as a Remote interface requires. The operations that act on a
 * deployment also declare DeploymentException.
 */
package com.melnetix.ear.adm;

import com.melnetix.deployment.Deployment;
import com.melnetix.deployment.DeploymentException;

import java.net.URL;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;

/**
 * Remote administration of the deployed applications, bound as EarSupportAdmin.
 */
public interface AdmInterface extends Remote {

    boolean isReallyDeployed(String UrlString, Date date) throws RemoteException;

    ArrayList getRealUrls() throws RemoteException;

    void startApp(String deployValue) throws DeploymentException, RemoteException;

    void stopApp(String deployValue) throws DeploymentException, RemoteException;

    String getInstalledPath() throws RemoteException;

    Hashtable listApps() throws RemoteException;

    boolean ping() throws RemoteException;

    void redeployApp(String deployValue) throws DeploymentException, RemoteException;

    void deployApp(String deployValue) throws DeploymentException, RemoteException;

    void undeployApp(String UrlString) throws DeploymentException, RemoteException;

    /**
     * The application can be named by its URL as a string or, in the overload below, as a URL.
     */
    Deployment getDeployment(String UrlString) throws DeploymentException, RemoteException;

    Deployment getDeployment(URL url) throws DeploymentException, RemoteException;

    void writeAppXml(Deployment d) throws DeploymentException, RemoteException;
}
