package com.melnetix.security;

import java.security.Principal;
import java.util.Set;

import javax.security.auth.Subject;

/**
 * Role, principal and subject queries answer for the caller that isValid made current.
 */
public 
interface 
SecurityDomain
{
  public 
  boolean 
  doesUserHaveRole(Set roles);

  /**
   * Return true or false indicating it the subject passed is valid.
   * @return boolean
   */
  public boolean isValid(Principal principal, Object credential, Subject activeSubject);

  /**
   * Get the active principal
   * @return Principal
   */
  public 
  Principal 
  getActivePrincipal();


  /**
   * The active subject for invocations of the <code>isValid</code> method
   * @return Subject
   */
  public Subject getActiveSubject();

  public 
  String 
  getSecurityDomain();

  /**
   * return the set role defined for the current principal
   * @return Set
   */
  public 
  Set 
  getUserRoles();


}
