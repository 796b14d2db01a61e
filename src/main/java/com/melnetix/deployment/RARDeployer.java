package com.melnetix.deployment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URL;

/**
 * Stand-in for the RAR deployer of a connector container, which is not part of this program:
 * it only records the resource adapter modules handed to it and logs that they are not supported.
 */
public class RARDeployer extends DeployerMBeanSupport implements RARDeployerMBean {

    public String getName() {
        return "RAR Deployer";
    }

    public FilenameFilter getDeployableFilter() {
        return new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.toLowerCase().endsWith(".rar");
            }
        };
    }

    protected Object deploy(URL url) throws IOException, DeploymentException {
        log.write(3, "resource adapter " + url + " not deployed: connectors are not supported");
        return url;
    }

    protected void undeploy(URL url, Object info) throws IOException, DeploymentException {
    }
}
