/*
 * Answers JAAS callbacks from a principal and credential held in the handler, set through the
 * constructor or setSecurityInfo. handle walks the callbacks in order and fills
 * security-association, name and password callbacks, and getPassword turns the credential into a
 * char array for password callbacks.
 */
package com.melnetix.security.auth.callback;

import java.lang.reflect.Method;
import java.security.Principal;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;

public class SecurityAssociationHandler implements CallbackHandler {
  private transient Principal principal;
  private transient Object credential;

  public SecurityAssociationHandler() {
  }

  public SecurityAssociationHandler(Principal principal, Object credential) {
    this.principal = principal;
    this.credential = credential;
  }

  public void setSecurityInfo(Principal principal, Object credential) {
    this.principal = principal;
    this.credential = credential;
  }

  public void handle(Callback[] callbacks) throws UnsupportedCallbackException {
    // Callbacks are handled in array order; the first unrecognised type throws, and any callbacks
    // before it are already filled.
    for (int c = 0; c < callbacks.length; c++) {
      Callback callback = callbacks[c];
      if (callback instanceof SecurityAssociationCallback) {
        SecurityAssociationCallback sac = (SecurityAssociationCallback)callback;
        sac.setPrincipal(principal);
        sac.setCredential(credential);
      }
      else if (callback instanceof NameCallback) {
        NameCallback nc = (NameCallback)callback;
        // With no principal the name callback is left unset rather than failing.
        if (principal != null) {
          nc.setName(principal.getName());
        }
      }
      else if (callback instanceof PasswordCallback) {
        PasswordCallback pc = (PasswordCallback)callback;
        char[] password = getPassword();
        // A null credential yields no password, so the callback keeps whatever it already held.
        if (password != null) {
          pc.setPassword(password);
        }
      }
      else {
        throw new UnsupportedCallbackException(callback, "Unrecognized Callback");
      }
    }
  }

  private char[] getPassword() {
    char[] password = null;

    // A char array credential is passed on as the same array; a String is converted.
    if (credential instanceof char[]) {
      password = (char[])credential;
    }
    else if (credential instanceof String) {
      password = ((String)credential).toCharArray();
    }
    else {
      // Any other type is tried for a public no-argument toCharArray method by reflection. If that
      // fails, the credential's toString is used. A null credential makes getClass throw, which is
      // caught, so null stays null.
      try {
        Class<Object> noArgs[] = new Class[0];
        Method m = credential.getClass().getMethod("toCharArray", noArgs);
        Object[] args = new Object[0];
        password = (char[])m.invoke(credential, args);
      } catch (Exception e) {
        if (credential != null) {
          password = credential.toString().toCharArray();
        }
      }
    }

    return password;
  }

}
