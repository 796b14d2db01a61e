package com.melnetix.deployment;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * The <code>J2eeDeployerMBean</code> is used for controlling
 * application deployment.
 */
public interface J2eeDeployerMBean
        extends DeployerMBean
{
    /** The name of this MBean. */
    String OBJECT_NAME = "J2EE:service=J2eeDeployer";

    /** Set the Deployer to use.
     *
     * @param name  Deployer to use
     */
    void setDeployerName(String name);

    /** Get the name of the deployer in use.
     *
     * @return   Deployer in use
     */
    String getDeployerName();

    /**
     * Name of the EJB deployer, set and read like the deployer name.
     */
    void setEjbDeployerName(String name);

    String getEjbDeployerName();

    /**
     * Name of the WAR deployer, paired in the same way.
     */
    void setWarDeployerName(String name);

    String getWarDeployerName();

    /** Start an application.
     *
     * @param path       Application to start
     * @param startHttp  A flag passed on to the start operation
     */
    void startApplication(URL path, Boolean startHttp)
        throws MalformedURLException, IOException, J2eeDeploymentException;

    /** Stop an application.
     *
     * @param path       Application to stop
     * @param startHttp  A flag passed on to the stop operation
     */
    void stopApplication(URL path, Boolean startHttp)
        throws IOException, J2eeDeploymentException;

    /** Install an application.
     *
     * @param path  Application to install
     */
        Deployment installApplication(URL path)
        throws IOException, J2eeDeploymentException;
}
