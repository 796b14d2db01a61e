package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBean;

import java.io.FilenameFilter;

/**
 * The <code>JarDeployerMBean</code> interface defines the API that
 * the jar deployer service must implement.
 */
public interface JarDeployerMBean 
    extends ServiceMBean
{
    /**
     * Holds only the key part after the colon, with no domain. isDeployed implementations may
     * compare the given string exactly against their own stored keys.
     */
    public static final String OBJECT_NAME = ":service=JarDeployer";

    /** 
     * Perform a deploy operation
     *
     * @param url Deployment to start.
     */
    void deploy(String url) throws DeploymentException;

    /** 
     * Perform a undeploy operation
     *
     * @param url Deployment to stop.
     */
    void undeploy(String url) throws DeploymentException;

    /** 
     * Check if this deployment has been deployed by this deployer.
     */
    boolean isDeployed(String name);

    /** Get the deployable file filter for this deployer. */
    FilenameFilter getDeployableFilter();
}
