/*
 * Authenticates callers through JAAS and answers role questions from the current security context.
 * isValid clears SecurityCurrent and passes the principal and credential, or a certificate, to the
 * callback handler through a reflected setter. It then logs in with a LoginContext named after the
 * domain and, on success, stores a new SecurityContext for the resulting Subject. Next it copies
 * that Subject's principals and credentials into the caller's Subject. Role checks and
 * getUserRoles read the Group held by that context. setClientCertCallbackHandler swaps the handler
 * and setter used by the certificate overload.
 */
package com.melnetix.security;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.security.auth.callback.SecurityAssociationHandler;
import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;

import java.lang.reflect.Method;
import java.lang.reflect.UndeclaredThrowableException;
import java.security.Principal;
import java.security.cert.Certificate;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

public 
class 
JaasSecurityDomain 
implements SecurityDomain
{
  /**
   * Serves both as the JAAS login configuration name and in log messages.
   */
  private String securityDomain;
  private CallbackHandler handler;
  /**
   * Found by reflection on the handler's runtime class. It takes (Principal, Object) after
   * construction, or a single Certificate after setClientCertCallbackHandler.
   */
  private Method setSecurityInfo;
  protected LogChannel channel = Logger.getCentralLogger().getChannel("SecurityDomain");

  public JaasSecurityDomain(String securityDomain) {
   // The default handler must offer a public setSecurityInfo(Principal, Object), or construction
   // fails.
   this(securityDomain,new SecurityAssociationHandler());
  }

  public JaasSecurityDomain(String securityDomain, CallbackHandler handler) {      
    this.securityDomain = securityDomain;
    this.handler = handler;
    // The parameter types are looked up once through classForName and cached in the static fields.
    Class[] parms = new Class[] {classPrincipal==null?(classPrincipal=classForName("java.security.Principal")):classPrincipal, classObject==null?(classObject=classForName("java.lang.Object")):classObject};
    try {
      // getMethod finds only public methods with exactly these parameter types. If none exists,
      // the constructor throws UndeclaredThrowableException.
      this.setSecurityInfo = handler.getClass().getMethod("setSecurityInfo", parms);
    }
    catch (Exception exc) {
      throw new UndeclaredThrowableException(exc, "Failed to find setSecurityInfo(Princpal, Object) method in handler");
    }        
  }

  public 
  boolean 
  doesUserHaveRole(java.util.Set roles)
  {
    // Returns false with no context or no role group. Otherwise it stops at the first given role
    // the group contains. For example, roles {admin, user} against a group holding only user gives
    // true after two checks. An empty set gives false.
    SecurityContext current = SecurityCurrent.getSecurityContext();
    boolean membership = false;
    // No security context for this thread, return false
    if (current == null) {
      return membership;
    }
    Group roleSet = current.getRoleGroup();
    // No roles associated with this user, return false
    if (roleSet == null) {
      return membership;
    }

    // Validate each role for the user
    Iterator iter = roles.iterator();
    while ((membership == false) && iter.hasNext()) {
      Principal role = (Principal) iter.next();
      membership = roleSet.isMember(role);
    }
    return membership;
  }

  /**
   * Return true or false indicating it the subject passed is valid.
   * @return boolean
   */
  public synchronized boolean isValid(Principal principal, Object credential, Subject activeSubject)
  {
    // Synchronized because each login first writes this call's principal and credential into the
    // one shared handler, and overlapping calls on this instance would mix them.
    boolean isValid = authenticate(principal, credential);
    if (isValid && activeSubject != null) {
      // Copy subject principals and credentials to the active subject
      Subject subject = getActiveSubject();
      // The subject comes from the context that authenticate has just stored. Copying only adds
      // entries, so anything already in activeSubject stays.
      if (subject != null)
        copySubject(subject, activeSubject);
    }
    return isValid;
  }

  /**
   * Get the active principal
   * @return Principal
   */
  public 
  Principal 
  getActivePrincipal()
  {
    SecurityContext current = SecurityCurrent.getSecurityContext();
    if (current == null)
      return null;

    return current.getCallerPrincipal();
  }


  /**
   * The active subject for invocations of the <code>isValid</code> method
   * @return Subject
   */
  public Subject getActiveSubject()
  {
    SecurityContext current = SecurityCurrent.getSecurityContext();
    if (current == null)
      return null;

    return current.getSubject();
  }

  public 
  String 
  getSecurityDomain()
  {
    return securityDomain;
  }

  /**
   * return the set role defined for the current principal
   * @return Set
   */
  public 
  Set 
  getUserRoles()
  {
    // A new set on every call, empty when there is no context or role group. Changing it leaves
    // the group untouched.
    java.util.HashSet roles = new HashSet();
    SecurityContext current = SecurityCurrent.getSecurityContext();

    if (current != null) {
      Group roleSet = current.getRoleGroup();
      if (roleSet != null) {
        for (Enumeration e = roleSet.members(); e.hasMoreElements(); ) {
          Principal role = (Principal) e.nextElement();
          roles.add(role);
        }
      }
    }
    return roles;
  }

  private boolean authenticate(Principal principal, Object credential)
  {
    LoginContext context = null;
    boolean authenticated = false;
    try {
      // The context is cleared before the login, and a new one is set only when the login produces
      // a Subject.
      SecurityCurrent.clear();
      context = defaultLogin(principal, credential);
      Subject subject = context.getSubject();
      // A null Subject counts as a failure even though login did not throw.
      if (subject != null) {
        SecurityCurrent.setSecurityContext(new SecurityContext(subject));
        authenticated = true;
      }
    }
    catch (LoginException e) {
      // Login failures, including a failed setter call, are logged and reported as false rather
      // than thrown.
      channel.write(7, "failed to authenticate in security domain " + securityDomain, e);
    }
    return authenticated;
  }

  private LoginContext defaultLogin(Principal principal, Object credential) throws LoginException
  {
    // The setter must run before the LoginContext is built, because the login modules read the
    // credentials back through this handler during login.
    Object[] parms = new Object[] {principal, credential};
    try {
      // Any error from the setter fails the login, rather than going ahead with the handler as it
      // stands.
      this.setSecurityInfo.invoke(this.handler, parms);
    }
    catch (Exception exc) {
      // invoke wraps an exception from the setter in InvocationTargetException. It is turned into
      // LoginException here so authenticate treats it as a failed login.
      throw new LoginException("failed to set security info on handler: " + exc);
    }

    // A new Subject for every login, which the login modules fill in and SecurityContext then
    // wraps.
    Subject subject = new Subject();
    LoginContext context = null;
    // LoginContext uses the configuration entry named securityDomain. The constructor or login
    // throws LoginException, for example when no entry applies or the modules reject the caller.
    context = new LoginContext(securityDomain, subject, handler);
    context.login();

    return context;
  }


  /**
   * Copies principals, private credentials and public credentials one set at a time. Duplicates
   * collapse under Set rules. If target is read-only, the first add throws IllegalStateException.
   */
  private void copySubject(Subject source, Subject target)
  {
    Set principals = source.getPrincipals();
    Set targetPrincipals = target.getPrincipals();
    java.util.Iterator iter = principals.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      targetPrincipals.add(item);
    }

    Set privateCredentials = source.getPrivateCredentials();
    Set targetPrivateCredentials = target.getPrivateCredentials();
    iter = privateCredentials.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      targetPrivateCredentials.add(item);
    }

    Set publicCredentials = source.getPublicCredentials();
    Set targetPublicCredentials = target.getPublicCredentials();
    iter = publicCredentials.iterator();
    while (iter.hasNext()) {
      Object item = iter.next();
      targetPublicCredentials.add(item);
    }
  }

  static Class classPrincipal;
  static Class classObject;
  static Class classCertificate;

  /**
   * Same lookup rule as in SchedulerServiceManager: a missing class becomes NoClassDefFoundError.
   */
  static Class classForName(String name) {
    try {
      return Class.forName(name);
    }
    catch(ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

  /**
   * Replaces the handler and the reflected setter together. The setter now takes a single
   * Certificate, which matches the certificate overload of isValid.
   */
  public void setClientCertCallbackHandler(CallbackHandler handler) {    
    this.handler = handler;
    Class[] parms = new Class[] {classCertificate==null?(classCertificate=classForName("java.security.cert.Certificate")):classCertificate};
    try {
      this.setSecurityInfo = handler.getClass().getMethod("setCertificate", parms);
    }
    catch (Exception exc) {
      throw new UndeclaredThrowableException(exc, "Failed to find setSecurityInfo(Princpal, Object) method in handler");
    }        
  }
  
  /**
   * Return true or false indicating it the subject passed is valid.
   * @return boolean
   */
  public synchronized boolean isValid(java.security.cert.Certificate credential, Subject activeSubject)
  {
    // Same flow as the principal overload, with the certificate as the only credential handed to
    // the handler.
    boolean isValid = authenticate(credential);
    if (isValid && activeSubject != null) {
      // Copy subject principals and credentials to the active subject
      Subject subject = getActiveSubject();
      if (subject != null)
        copySubject(subject, activeSubject);
    }
    return isValid;
  }

   private boolean authenticate(java.security.cert.Certificate cert)
   {
    LoginContext context = null;
    boolean authenticated = false;
    try {
      // As in the principal path, the context is cleared first and set again only if the login
      // yields a Subject.
      SecurityCurrent.clear();
      context = defaultLogin(cert);
      Subject subject = context.getSubject();
      if (subject != null) {
        SecurityCurrent.setSecurityContext(new SecurityContext(subject));
        authenticated = true;
      }
    }
    catch (LoginException e) {
      channel.write(7, "failed to authenticate in security domain " + securityDomain, e);
    }
    return authenticated;
  }
  
  private LoginContext defaultLogin(java.security.cert.Certificate cert) throws LoginException
  {
    Object[] parms = new Object[] {cert};
    try {
      // The certificate is the single argument, so this works only after
      // setClientCertCallbackHandler has installed a one-argument setter.
      this.setSecurityInfo.invoke(this.handler, parms);
    }
    catch (Exception exc) {
      throw new LoginException("failed to set certificate on handler: " + exc);
    }

    Subject subject = new Subject();
    LoginContext context = null;
    context = new LoginContext(securityDomain, subject, handler);
    context.login();

    return context;
  }
}
