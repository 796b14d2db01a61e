/*
 * Holds a principal and a credential as a JAAS Callback. A CallbackHandler fills them in with the
 * setters, and the login module reads them back with the getters.
 */
package com.melnetix.security.auth.callback;

import java.security.Principal;

import javax.security.auth.callback.Callback;

/**
 * Carries the principal and credential a handler supplies to a login module.
 */
public class SecurityAssociationCallback implements Callback {
  private transient Principal principal;
  private transient Object credential;

  /**
   * Both fields start as null until a handler sets them.
   */
  public SecurityAssociationCallback() {
  }

  public Principal getPrincipal() {
    return principal;
  }

  public void setPrincipal(Principal principal) {
    this.principal = principal;
  }

  public Object getCredential() {
    return credential;
  }

  public void setCredential(Object credential) {
    this.credential = credential;
  }

}
