package com.melnetix.deployment;

import com.melnetix.mx.util.ObjectNameFactory;

import javax.management.ObjectName;

/**
 * Lifecycle operations for service deployments. Only init, create and start declare
 * DeploymentException; stop and destroy declare none, so implementations must handle failures
 * there themselves.
 */
public interface SARDeployerMBean
   extends DeployerMBean
{
   /**
    * Object name constant.
    */
   ObjectName OBJECT_NAME = ObjectNameFactory.create("melnetix.system:service=ServiceDeployer");

   /**
    * Get the DeploymentInfo for the given service name.
    */
   DeploymentInfo getService(ObjectName name);

   /**
    * Check if this deployer accepts the given deployment.
    */
   boolean accepts(DeploymentInfo di);

   /**
    * Initialize the deployment.
    */
   void init(DeploymentInfo di) throws DeploymentException;

   /**
    * Create the deployment.
    */
   void create(DeploymentInfo di) throws DeploymentException;

   /**
    * Start the deployment.
    */
   void start(DeploymentInfo di) throws DeploymentException;

   /**
    * Stop the deployment.
    */
   void stop(DeploymentInfo di);

   /**
    * Destroy/remove deployment.
    */
   void destroy(DeploymentInfo di);
}
