/*
 * Starts the naming service and an in-memory LDAP directory on a free loopback port, seeded with a
 * base domain entry and one person. The first test binds a datasource into JNDI and looks it up
 * again. It checks that the lookup gives a different object whose directory context reads the
 * seeded entry, and that a second call returns that same context. The second test checks that a
 * bind with the wrong password raises an AuthenticationException. The directory is shut down once
 * after all tests.
 */
package com.melnetix.teas.ldap;

import static org.junit.Assert.*;

import com.melnetix.tongServer.bootstrap.KernelStart;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;

import javax.naming.AuthenticationException;
import javax.naming.InitialContext;
import javax.naming.directory.DirContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The LDAP datasource bound by reference and looked up again, against an in-memory LDAP server.
 */
public class DataSourceLDAPTest {

    private static InMemoryDirectoryServer ldap;

    @BeforeClass
    public static void start() throws Exception {
        // Starts the naming service that every InitialContext bind and lookup in the tests goes
        // through.
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager");
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        // The DN and password the datasource binds with; the second test sends the same DN with a
        // different password.
        config.addAdditionalBindCredentials("cn=admin", "secret");
        // Port 0 lets the server choose a free port, so the tests build their URLs from
        // getListenPort at run time.
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        ldap = new InMemoryDirectoryServer(config);
        // The base entry is added before the entry placed under it.
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: cn=alice,dc=example,dc=com", "objectClass: person", "cn: alice", "sn: Smith");
        ldap.startListening();
    }

    @AfterClass
    public static void stop() {
        // true also closes connections that are still open.
        ldap.shutDown(true);
    }

    @Test
    public void boundDataSourceGivesAWorkingDirContext() throws Exception {
        DataSourceLDAPImpl ds = new DataSourceLDAPImpl();
        ds.setDataSourceName("ldap/people");
        ds.setUrl("ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
        ds.setUserName("cn=admin");
        ds.setPassword("secret");
        new InitialContext().bind("ldap/people", ds);

        DataSourceLDAP found = (DataSourceLDAP) new InitialContext().lookup("ldap/people");
        // The looked-up object is a different instance from the one bound.
        assertNotSame(ds, found);
        DirContext ctx = found.getDirContext();
        // The URL sets the base to dc=example,dc=com, so the relative name cn=alice resolves to
        // the seeded entry whose sn is Smith.
        assertEquals("Smith", ctx.getAttributes("cn=alice").get("sn").get());
        // A second call without arguments returns the same context object.
        assertSame(ctx, found.getDirContext());
    }

    @Test(expected = AuthenticationException.class)
    public void wrongPasswordIsRefused() throws Exception {
        DataSourceLDAPImpl ds = new DataSourceLDAPImpl();
        ds.setUrl("ldap://127.0.0.1:" + ldap.getListenPort() + "/dc=example,dc=com");
        ds.setUserName("cn=admin");
        ds.setPassword("secret");
        // This call with the configured credentials must succeed, so the expected exception can
        // only come from the wrong password on the next line.
        ds.getDirContext();
        ds.getDirContext("cn=admin", "wrong");
    }
}
