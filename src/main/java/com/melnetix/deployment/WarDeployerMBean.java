package com.melnetix.deployment;

import com.melnetix.earutil.ServiceMBean;
import com.melnetix.earutil.MelneTixAppInfo;

import java.util.Hashtable;

/**
 * OBJECT_NAME holds only the key part of a JMX object name. With nothing before the colon, the
 * server's default domain applies.
 */
public interface WarDeployerMBean extends ServiceMBean
{
  
  // 服务注册名称
  String OBJECT_NAME = ":service=WarDeployer";
  
  /**
   * Deploy a new context.
   * 
   * @param classpath
   * @param webapp
   * @param melneTixAppInfo
   * @param reloadFlag
   * @throws DeploymentException
   */
  void deploy(String classpath, String webapp,
			MelneTixAppInfo melneTixAppInfo, Boolean reloadFlag)
      throws DeploymentException;
  
  /**
   * Destroy a context.
   * 
   * @param webapp
   * @param reloadFlag
   * @throws DeploymentException
   */
  void undeploy(String webapp, Boolean reloadFlag)
      throws DeploymentException;
  
  /**
   * Maps each deployed directory string to its app name.
   */
  Hashtable getDeployedWeb();
  
  boolean isDeployed(String url);
  
}
