/*
 * Reads a user's password and roles through SQL queries given as module options, on a DataSource
 * found by its JNDI name. initialize reads the options. getUsersPassword and getRoles each look up
 * the DataSource, open their own connection, bind the username as the first query parameter, and
 * close everything in finally blocks.
 */
package com.melnetix.security.auth.spi;

import com.melnetix.security.SimpleGroup;
import com.melnetix.security.SimplePrincipal;

import com.melnetix.security.Group;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.sql.DataSource;

public class DatabaseLoginModule extends UsernamePasswordLoginModule {
  protected String dsJndiName = null;
  protected String passwordQuery = null;
  protected String rolesQuery = null;
  protected String isEncryptedQuery = null;

  public DatabaseLoginModule() {
  }

  public void initialize(Subject subject, CallbackHandler callbackHandler, Map sharedState,
                                                                           Map options) {
    super.initialize(subject, callbackHandler, sharedState, options);

    // A dataSourceName option is trimmed; without it the JNDI name default is looked up.
    String dsName = (String)options.get("dataSourceName");
    if (dsName != null) {
      dsJndiName = dsName.trim();
    }
    if (dsJndiName == null) {
      dsJndiName = "default";
    }

    Object option = options.get("passwordQuery");
    if (option != null) {
      passwordQuery = option.toString().trim();
    }

    option = options.get("rolesQuery");
    if (option != null) {
      rolesQuery = option.toString().trim();
    }

  }

  protected String getUsersPassword() throws LoginException {
    String username = getUsername();
    String password = null;

    DataSource ds = null;
    Connection dbconn = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    try {
      // Get a connection to the datasource
      InitialContext initctx = new InitialContext();
      ds = (DataSource)initctx.lookup(dsJndiName);
      dbconn = ds.getConnection();

      // Get a fresh password from the db table
      if (passwordQuery != null) {
        pstmt = dbconn.prepareStatement(passwordQuery);
        pstmt.setString(1, username);
        rst = pstmt.executeQuery();
        // Only the first row's first column is used. No row, or a null value, fails the login with
        // FailedLoginException, which passes through the catch clauses below.
        if (!rst.next()) {
          throw new FailedLoginException("No matching username found in Principals");
        }
        password = rst.getString(1);
        if (password == null) {
          throw new FailedLoginException("No password found in Principals");
        }
        password = password.trim();
      }
    } catch (NamingException ex) {
      // toString(true) adds the resolved object's details to the message.
      throw new LoginException(ex.toString(true));
    } catch (SQLException ex) {
      throw new LoginException(ex.toString());
    } finally {
      // Resources are closed in reverse order of opening, and errors while closing are ignored so
      // they cannot replace the result or exception above.
      if (rst != null) {
        try {
          rst.close();
        } catch (SQLException ex) {
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (SQLException ex) {
        }
      }
      if (dbconn != null) {
        try {
          dbconn.close();
        } catch (SQLException ex) {
        }
      }
    }

    return password;
  }

  protected Group getRoles() throws LoginException {
    String username = getUsername();
    Group roles = null;
    DataSource ds = null;
    Connection dbconn = null;
    PreparedStatement pstmt = null;
    ResultSet rst = null;

    try {
      // Get a connection to the datasource
      InitialContext initctx = new InitialContext();
      ds = (DataSource)initctx.lookup(dsJndiName);
      dbconn = ds.getConnection();

      // Query the database with the username to get the
      // user's roles
      pstmt = dbconn.prepareStatement(rolesQuery);
      // If binding the username throws ArrayIndexOutOfBoundsException, the exception is ignored
      // and the query runs as prepared.
      try {
        pstmt.setString(1, username);
      } catch (ArrayIndexOutOfBoundsException e) {
      }
      rst = pstmt.executeQuery();
      // A user with no role rows fails the login rather than getting an empty group.
      if (!rst.next()) {
        throw new FailedLoginException("No matching username found in Roles");
      }
      roles = new SimpleGroup();
      // Each row's first column becomes one SimplePrincipal member of a group built with
      // SimpleGroup's no-argument constructor. For example, rows admin and user give a group with
      // those two members.
      do {
        String role = rst.getString(1);
        roles.addMember(new SimplePrincipal(role));
      } while (rst.next());
    } catch (NamingException e) {
      throw new LoginException(e.toString(true));
    } catch (SQLException e) {
      throw new LoginException(e.toString());
    } finally {
      if (rst != null) {
        try {
          rst.close();
        } catch (SQLException ex) {
        }
      }
      if (pstmt != null) {
        try {
          pstmt.close();
        } catch (SQLException ex) {
        }
      }
      if (dbconn != null) {
        try {
          dbconn.close();
        } catch (Exception ex) {
        }
      }
    }

    return roles;
  }

}
