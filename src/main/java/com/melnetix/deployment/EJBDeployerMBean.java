/*
 * Management interface of the EJB deployer: deploying by string URL, optionally with extra URLs,
 * undeploying, checking and listing deployments, and supplying the file filter that selects EJB
 * jars.
 */
package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBean;

import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.util.Hashtable;

public interface EJBDeployerMBean extends ServiceMBean {
    public static final String OBJECT_NAME = ":service=EjbDeployer";

    void deploy(String url, String earName) throws MalformedURLException, DeploymentException;
    void deploy(String url, String[] ejbUrl, String earName) throws MalformedURLException, DeploymentException;

    void undeploy(String url) throws MalformedURLException, DeploymentException;

    boolean isDeployed(String url) throws MalformedURLException;

    public Hashtable getDeployedEJB();

    FilenameFilter getDeployableFilter();
}
