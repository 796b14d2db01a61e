/*
 * Gives JAAS login modules a shared base. initialize stores the subject, handler, shared state and
 * options and opens the log channel. Subclasses supply login, getPrincipal and getRoles, and
 * commit adds the principal and role group to the subject only when login has set loginOk.
 */
package com.melnetix.security.auth.spi;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.security.SimpleGroup;

import java.security.Principal;
import com.melnetix.security.Group;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

public abstract class AbstractServerLoginModule implements LoginModule {
  protected Subject subject;
  protected CallbackHandler callbackHandler;
  protected Map sharedState;
  protected Map options;

  protected LogChannel channel;

  protected boolean loginOk;

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState,
                                                                           Map options) {
    this.subject         = subject;
    this.callbackHandler = callbackHandler;
    this.sharedState     = sharedState;
    this.options         = options;

    // The channel is created here, so the logging helpers must not be called before initialize.
    channel = Logger.getCentralLogger().getChannel("LoginModule");
  }

  public abstract boolean login() throws LoginException;

  public boolean commit() throws LoginException {
    // A failed or skipped login commits nothing and reports false.
    if (!loginOk) {
      return false;
    }

    // assign principals to this Subject
    Set principals = subject.getPrincipals();
    principals.add(getPrincipal());
    Group roles = getRoles();
    // A null role group is allowed; only the principal is added in that case.
    if (roles != null) principals.add(roles);

    return true;
  }

  public boolean abort() throws LoginException {
    // Nothing is undone on abort; loginOk and the subject are left as they are.
    return true;
  }

  public boolean logout() throws LoginException {
    // Clears every principal in the subject, including ones added by other modules.
    subject.getPrincipals().clear();
    return true;
  }

  protected abstract Principal getPrincipal();

  protected abstract Group getRoles() throws LoginException;

  protected Group createGroup(String name, Set memberSet) {
    Group roles = new SimpleGroup(name);

    // Each member must be a Principal, or the cast throws ClassCastException.
    Iterator members = memberSet.iterator();
    while (members.hasNext()) {
      roles.addMember((Principal)members.next());
    }

    return roles;
  }

  protected void log(String str) {
    channel.write(6, str);
  }

  protected void debug(String str) {
    channel.write(7, str);
  }

  protected void error(String str) {
    channel.write(3, str);
  }

  protected void error(String str, Throwable e) {
    channel.write(3, str, e);
  }

}
