/*
 * Runs the security service inside the tongServer service framework. init installs an
 * XMLLoginConfig as the process-wide JAAS Configuration. It also binds one JaasSecurityDomain into
 * JNDI for each configured application name, under the "jaas:" prefix. The helper methods then
 * keep those JNDI bindings and the login configuration in step as domains are added, removed or
 * reloaded. cfg and ictx are only assigned by doInit, so every helper relies on init having
 * succeeded first. The framework's activation, passivation and listing calls are not supported and
 * throw.
 */
package com.melnetix.security.service;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.security.JaasSecurityDomain;
import com.melnetix.security.auth.login.XMLLoginConfig;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

import java.io.IOException;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * All real work happens in init and the helper calls, since run does nothing; the only state is
 * the configuration and naming context built by doInit.
 */
public class SecurityServiceManager implements ServiceManager {

  /**
   * the security domain jndi prefix
   */
  public static String SECURITY_DOMAIN_JNDI_PREFIX = "jaas:";

  /**
   * Our service handle
   */
  private ServiceHandle serviceHandle;

  /**
   * The message channel
   */
  protected LogChannel channel;

  /**
   * this holds the JAAS configuration
   */
  private XMLLoginConfig cfg;

  /**
   * the naming context
   */
  private Context ictx;

  // ///////////////////
  //
  // Constructors
  //
  // ///////////////////
  /**
   * constructor
   */
  public SecurityServiceManager() {
    // The handle carries this manager's name and a reference back to it; getHandle returns this
    // same instance every time.
    serviceHandle = new ServiceHandle("SecurityServiceManager", this);
  }

  // ///////////////////
  //
  // ServiceManager methods
  //
  // ///////////////////
  /**
   * ServiceManager interface method - activateService
   */
  public Service activateService(ServiceKey key)
          throws ServiceException,
          ServiceNoLongerAvailableException {
    // Services are never activated from keys here, so this always throws instead of returning a
    // Service.
    throw new ServiceException(
            "SecurityServiceManager does not implement activateService");
  }

  /**
   * ServiceManager interface method - generateService
   */
  public Service generateService(Class serviceClass, ClientIdentity client)
          throws ServiceManagerException,
          ServiceNotAvailableException,
          ServiceNotImplementedException {
    // we do not support generated services
    throw new ServiceNotImplementedException(serviceClass);
  }

  /**
   * ServiceManager interface method - getActiveServices
   */
  public Service[] getActiveServices(Selector selector)
          throws ServiceException,
          ServiceNoLongerAvailableException {
    throw new ServiceException(
            "SecurityServiceManager does not implement getActiveServices");
  }

  /**
   * ServiceManager interface method - getDependencies
   */
  public ServiceHandle[] getDependencies() {
    // There is a single dependency on the naming service, declared by name with no manager
    // reference, because doInit creates an InitialContext and binds into it.
    ServiceHandle handles[] = new ServiceHandle[1];
    handles[0] = new ServiceHandle("NamingServiceManager", null);
    return handles;
  }

  /**
   * ServiceManager interface method - getHandle
   */
  public ServiceHandle getHandle() {
    return serviceHandle;
  }

  /**
   * ServiceManager interface method - init
   */
  public void init(ServiceMessageMailbox mailbox)
          throws ServiceManagerException {
    // The channel must exist before doInit runs, since doInit logs each failed JNDI bind through
    // it.
    channel = Logger.getCentralLogger().getChannel("SecurityService");
    try {
      doInit();
    } catch (Exception e) {
      // Any failure in doInit, such as loading the XML config or creating the InitialContext,
      // reaches the framework wrapped as a ServiceManagerException.
      throw new ServiceManagerException(e);
    }
  }

  /**
   * ServiceManager interface method - passivateService
   */
  public ServiceKey passivateService(Service service) throws ServiceException {
    throw new ServiceException(
            "SecurityServiceManager does not implement passivateService");
  }

  /**
   * ServiceManager interface method - run
   */
  public void run() {
  }

  // ///////////////////
  //
  // Helper methods
  //
  // ///////////////////
  /**
   * Get an application configuration entry
   */
  public AppConfigurationEntry[] getAppConfigurationEntry(String domain) {
    // Looks the entries up in the same XMLLoginConfig that was installed as the JAAS
    // Configuration.
    return cfg.getAppConfigurationEntry(domain);
  }

  /**
   * add a new application security domain
   */
  public boolean addSecurityDomain(String domain, AppConfigurationEntry aces[]) {
    // Only an unknown domain is added. The JNDI bind happens before addAppConfig, so a failed bind
    // leaves the config unchanged and returns false. A false result can also mean the name already
    // existed.
    if (!cfg.getAppNames().contains(domain)) {
      try {
        JaasSecurityDomain securityDomain = new JaasSecurityDomain(domain);
        ictx.bind(SECURITY_DOMAIN_JNDI_PREFIX + domain, securityDomain);
        cfg.addAppConfig(domain, aces);
        return true;
      } catch (NamingException e) {
        channel.write(3,
                "failed to bind security domain " + domain + " to JNDI", e);
      }
    }
    return false;
  }

  /**
   * remove an application security domain
   */
  public boolean removeSecurityDomain(String domain) {
    // This mirrors addSecurityDomain: the JNDI entry is unbound first, and the config entry is
    // removed only if that succeeds.
    if (cfg.getAppNames().contains(domain)) {
      try {
        ictx.unbind(SECURITY_DOMAIN_JNDI_PREFIX + domain);
        cfg.removeAppConfig(domain);
        return true;
      } catch (NamingException e) {
        channel.write(3,
                "failed to unbind security domain " + domain + " to JNDI", e);
      }
    }
    return false;
  }

  /**
   * get the list of known application configuration entries
   */
  public String[] getDomainNames() {
    String domains[] = null;
    // The names are copied into a fresh array, so callers changing it do not touch the config's
    // own name set.
    domains = new String[cfg.getAppNames().size()];
    cfg.getAppNames().toArray(domains);
    return domains;
  }

  /**
   * save all current config changes
   */
  public void save() throws IOException {
    cfg.save();
  }

  /**
   * refresh all current configuration elements and rebind them
   */
  public void refresh() throws Exception {
    // The old names are captured before cfg.refresh, because the name set may differ after the
    // reload and the stale bindings could no longer be found.
    String domains[] = null;
    domains = new String[cfg.getAppNames().size()];
    cfg.getAppNames().toArray(domains);

    // unbind the old domains from JNDI
    for (int i = 0; i < domains.length; i++) {
      try {
        // An unbind failure is only logged, so the remaining domains are still unbound and the
        // reload goes ahead.
        ictx.unbind(SECURITY_DOMAIN_JNDI_PREFIX + domains[i]);
      } catch (NamingException e) {
        channel.write(3,
                "failed to unbind security domain " + domains[i] + " to JNDI",
                e);
      }
    }

    // load up the new domain configuration
    cfg.refresh();

    // bind the domains to JNDI
    domains = new String[cfg.getAppNames().size()];
    cfg.getAppNames().toArray(domains);

    // Each reloaded name gets a new JaasSecurityDomain. A bind that fails, for example because the
    // name is still bound, is logged and the loop moves on.
    for (int i = 0; i < domains.length; i++) {
      JaasSecurityDomain securityDomain = new JaasSecurityDomain(domains[i]);
      try {
        ictx.bind(SECURITY_DOMAIN_JNDI_PREFIX + domains[i], securityDomain);
      } catch (NamingException e) {
        channel.write(3,
                "failed to bind security domain " + domains[i] + " to JNDI", e);
      }
    }

  }

  // ///////////////////
  //
  // Private methods
  //
  // ///////////////////
  /**
   * perform the initialization
   */
  private void doInit() throws Exception {
    cfg = new XMLLoginConfig();
    // Setting the JVM-wide default Configuration means any LoginContext created without an
    // explicit Configuration reads its login modules from this XML config.
    Configuration.setConfiguration(cfg);

    // Initialize JNDI
    ictx = new InitialContext();
    String domains[] = null;

    // Startup binding tolerates per-domain failures: each one is logged and the rest are still
    // bound, so init succeeds even if some domains are absent from JNDI.
    domains = new String[cfg.getAppNames().size()];
    cfg.getAppNames().toArray(domains);
    for (int i = 0; i < domains.length; i++) {
      try {
        JaasSecurityDomain securityDomain = new JaasSecurityDomain(domains[i]);
        ictx.bind(SECURITY_DOMAIN_JNDI_PREFIX + domains[i], securityDomain);
      } catch (NamingException e) {
        channel.write(3,
                "failed to bind security domain " + domains[i] + " to JNDI", e);
      }
    }
  }
}
