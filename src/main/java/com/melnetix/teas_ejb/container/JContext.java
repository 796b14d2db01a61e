package com.melnetix.teas_ejb.container;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.teas.security.RoleGuard;

import java.security.Guard;
import java.security.Identity;
import java.security.Principal;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.ejb.EJBException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EnterpriseBean;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * This class is the implementation of the javax.ejb.EJBContext interface.<p>
 */

public class JContext implements EJBContext {

  private static LogChannel logger=null;
  
  /**
   * the bean instance that this context is associated with.
   */
  protected EnterpriseBean instance=null;

  /**
   * the bean factory that use this instance
   */
  protected JFactory bf=null;

  protected JHome home=null;
  protected JLocalHome localhome=null;

  /**
   * the container
   */
  protected JContainer cont=null;


  /**
   *  the guard object for the role;
   */
  protected Guard roleGuard=null;

 /**
  * the transaction manager associated with the container
  */
  protected TransactionManager tm=null;


  // the domain 
  protected String securityDomain=null;


  /**
   * Creates a new <code>JContext</code> instance.
   *
   * @param factory a JFactory value
   * @param bean an EnterpriseBean value
   */
  public JContext (JFactory factory, EnterpriseBean bean) {
    
    // The logger is static and reset by every construction, so all contexts share the last channel
    // fetched.
    logger=Logger.getCentralLogger().getChannel("Tongserver");

    this.bf=factory;
    this.instance=bean;

    if (instance==null)
      TraceEjb.error("JContext constructor: null EnterpriseBean!");
    
    
    // Guard, transaction manager and domain are captured once. Later changes on the container do
    // not reach existing contexts.
    cont = factory.getContainer();
    tm =factory.getTransactionManager();    
    roleGuard = cont.getRoleGuard();
    
    securityDomain =cont.getSecurityDomain ();
    
  }



  public Identity getCallerIdentity() {

    throw new RuntimeException("getCallerIdentity() method deprecated. use instead getCallerPrincipal()");

  }

  public Principal getCallerPrincipal() throws IllegalStateException {
    Principal result;
    
    // This requires a principal factory on the container. A null caller principal is reported as
    // IllegalStateException.
    result = cont.getPrincipalFactory().getCallerPrincipal();
    
    if(result!=null){
      return result;
    }
    else
      throw new IllegalStateException("no security context exists");
  }


  /**
   * These stay null unless a subclass assigns home or localhome.
   */
  public EJBHome getEJBHome() throws IllegalStateException {
    return home;
  }

  public EJBLocalHome getEJBLocalHome() throws IllegalStateException {
    return localhome;
  }

  public Properties getEnvironment() {
    TraceEjb.debugIc("JContext.getEnvironment");

    return bf.getEjb10Environment();
  }

  public boolean getRollbackOnly() {
    TraceEjb.debugIc("JContext.getRollbackOnly() ");

    // when the status cannot be read, rollback is assumed
    try {

      // Only the three rollback states report true. Active, no transaction and all other states
      // report false.
      int status = tm.getStatus();

      switch (status) {

      case Status.STATUS_MARKED_ROLLBACK:
        return true;
      case Status.STATUS_ROLLEDBACK:
        return true;
      case Status.STATUS_ROLLING_BACK:
        return true;
      default:
        return false;
      }

    } catch (SystemException e) {
      TraceEjb.error("Cannot get status:", e);
    }
    return true;
  }

  public UserTransaction getUserTransaction() throws IllegalStateException {
    TraceEjb.debugIc("JContext.getUserTransaction() ");

    if (!bf.isTxBeanManaged())
        throw new IllegalStateException("This bean is not allowed to use UserTransaction interface");

    // Only bean-managed beans get here. The transaction manager itself is handed out, so it must
    // also implement UserTransaction.
    return (UserTransaction) tm;
  }



  public boolean isCallerInRole(Identity identity) {

    throw new RuntimeException("isCallerInRole(Identity) method deprecated. use instead isCallerInRole(String)");

  }

  public boolean isCallerInRole(String roleName) throws IllegalStateException {
    TraceEjb.debugSecurity("JContext.isCallerInRole() ");

    if (roleGuard==null)
      throw new IllegalStateException("Security service not started");

  // Only SecurityException means "not in role". Other exceptions propagate, and roleGuard must be
  // a RoleGuard.
  try { 
      
    RoleGuard rg = (RoleGuard)roleGuard;
    rg.setSecurityDomain(securityDomain);
    
    rg.checkGuard(roleName);
      

    return true;
  }
    catch (SecurityException ex) {

      // return false
      TraceEjb.verbose("isCallerInRole: No!");
    }

    return false;
  }

  public void setRollbackOnly() {
    TraceEjb.debugIc("JContext.setRollbackOnly() ");
    // IllegalStateException (no transaction on this thread) is logged and rethrown. Any other
    // exception is logged and rethrown as an EJBException.
    try {
      tm.setRollbackOnly();
    }
    catch (IllegalStateException e) {
      logger.write(3,"Current thread not associated with transaction: "+e);
      throw e;
      }
    catch (Exception e) {
      System.out.println(e.toString());
      logger.write(3,"setRollbackOnly unexpected exception:", e);
      throw new EJBException(e);
    }

  }

  /** Timers are not served by this container. */
  public javax.ejb.TimerService getTimerService() throws IllegalStateException {
    throw new IllegalStateException("No timer service");
  }
}//
