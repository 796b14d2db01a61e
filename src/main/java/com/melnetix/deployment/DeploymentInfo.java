package com.melnetix.deployment;

/**
 * What a service deployer knows of one deployment (named by SARDeployerMBean, which has no implementation).
 */
public class DeploymentInfo {
}
