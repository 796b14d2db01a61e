package com.melnetix.deployment;

/**
 * Management view of the connector (RAR) deployer.
 */
public interface RARDeployerMBean extends DeployerMBean {
    String OBJECT_NAME = "melnetix.jca:service=RARDeployer";
}
