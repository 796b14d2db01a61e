/*
 * Authenticates by client certificate. login asks the callback handler for a certificate through a
 * ClientCertCallback, passes it to the subclass's validateCertificate, and sets loginOk only when
 * validation succeeds.
 */
package com.melnetix.security.auth.spi;

import com.melnetix.security.auth.callback.ClientCertCallback;

import java.io.IOException;
import java.security.cert.X509Certificate;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;

public abstract class ClientCertLoginModule extends AbstractServerLoginModule {

  public ClientCertLoginModule() {
  }

  public boolean login() throws LoginException {
    // Reset first so that a failed attempt never leaves loginOk true from an earlier one.
    loginOk = false;

    X509Certificate certificate = getCertificate();
    if (!validateCertificate(certificate)) {
      throw new FailedLoginException("Certification Authenticate Fail");
    }

    loginOk = true;

    return true;
  }

  protected X509Certificate getCertificate() throws LoginException {
    if (callbackHandler == null) {
      throw new LoginException("Error: no CallbackHandler available " + "to collect authentication information");
    }

    X509Certificate certificate = null;
    ClientCertCallback cb = new ClientCertCallback();
    Callback[] callbacks = new Callback[]{cb};
    try {
      callbackHandler.handle(callbacks);
      // The handler's certificate must be an X509Certificate, or this cast throws. If the handler
      // sets none, null is passed on to validateCertificate.
      certificate = (X509Certificate)cb.getCertificate();
    } catch (IOException e) {
      throw new LoginException(e.toString());
    } catch (UnsupportedCallbackException e) {
      throw new LoginException("CallbackHandler does not support: " + e.getCallback());
    }

    return certificate;
  }

  protected abstract boolean validateCertificate(X509Certificate certificate);

}
