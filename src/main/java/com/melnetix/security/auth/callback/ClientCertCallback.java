/*
 * Carries a client certificate from a callback handler back to a login module, which reads it
 * after the handler calls setCertificate.
 */
package com.melnetix.security.auth.callback;

import java.security.cert.Certificate;

import javax.security.auth.callback.Callback;

public class ClientCertCallback implements Callback {
  private transient Certificate certificate;

  public ClientCertCallback() {
  }

  public Certificate getCertificate() {
    return certificate;
  }

  public void setCertificate(Certificate cert) {
    certificate = cert;
  }

}
