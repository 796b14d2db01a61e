package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBean;

import java.util.ArrayList;
import java.util.Date;

/**
 * Management view of the auto-deployer: watched folders, deployers asked, deployed URLs.
 */
public interface AutoDeployerMBean extends ServiceMBean {
    String OBJECT_NAME = ":service=AutoDeployer";

    /** Folders to watch, comma separated, relative to the server root unless absolute. */
    void setURLs(String urls);

    String getURLs();

    /** Names of the deployers asked in turn, comma separated. */
    void setDeployers(String deployers);

    String getDeployers();

    void setTimeout(int timeout);

    int getTimeout();

    ArrayList getDeployedUrls();

    void deploy(String url) throws DeploymentException;

    void undeploy(String url) throws DeploymentException;

    Boolean urlWatched(String url, Date date);
}
