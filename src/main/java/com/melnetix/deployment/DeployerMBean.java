/*
 * A management interface for deploying, undeploying and checking deployments by URL string, and
 * for getting a filename filter; it extends the base service interface.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBean;

import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;

public interface DeployerMBean extends ServiceMBean
{
    FilenameFilter getDeployableFilter();

    void deploy(String url) throws MalformedURLException, IOException, DeploymentException;

    void undeploy(String url) throws MalformedURLException, IOException, DeploymentException;

    boolean isDeployed(String url) throws MalformedURLException, DeploymentException;
}
