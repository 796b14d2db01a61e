/*
 * Runs the security service on a temporary copy of server/conf with an in-memory LDAP server, then
 * checks each kind of JAAS domain it configures: user files with plain and hashed passwords, a
 * database, LDAP, and client certificates. Setup rewrites the copied security.xml with the LDAP
 * port and an encrypted bind password, and points melnetix.root at the copy before starting the
 * kernel. Domains are reached as "jaas:<name>" through JNDI. The manager itself is used to add,
 * save, remove and reload domains.
 */
package com.melnetix.security;

import static org.junit.Assert.*;

import com.melnetix.security.auth.callback.ClientCertCallback;
import com.melnetix.security.auth.login.XMLLoginConfig;
import com.melnetix.security.service.SecurityServiceManager;
import com.melnetix.tongServer.bootstrap.KernelStart;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.util.Encryption;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Principal;
import java.security.cert.Certificate;
import java.sql.Connection;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import javax.naming.InitialContext;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

import org.hsqldb.jdbc.JDBCDataSource;
import org.junit.BeforeClass;
import org.junit.Test;

public class SecurityServiceTest {
    private static Path root;
    private static SecurityServiceManager security;

    /** The server root is copied, so that the LDAP port goes into security.xml and save() writes there. */
    @BeforeClass
    public static void start() throws Exception {
        root = Files.createTempDirectory("secroot");
        try (Stream<Path> files = Files.walk(Paths.get("server/conf"))) {
            for (Path p : (Iterable<Path>) files::iterator) {
                // Paths are taken relative to "server", so server/conf/x lands at root/conf/x;
                // Files.walk lists each directory before its entries, so the directories exist
                // before files are copied in.
                Path to = root.resolve(Paths.get("server").relativize(p));
                if (Files.isDirectory(p)) Files.createDirectories(to); else Files.copy(p, to);
            }
        }
        InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("dc=example,dc=com");
        config.addAdditionalBindCredentials("cn=Directory Manager", "manager");
        config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap",
                InetAddress.getByName("127.0.0.1"), 0, null));
        InMemoryDirectoryServer ldap = new InMemoryDirectoryServer(config);
        ldap.startListening();
        ldap.add("dn: dc=example,dc=com", "objectClass: domain", "dc: example");
        ldap.add("dn: ou=people,dc=example,dc=com", "objectClass: organizationalUnit", "ou: people");
        ldap.add("dn: ou=groups,dc=example,dc=com", "objectClass: organizationalUnit", "ou: groups");
        ldap.add("dn: uid=bob,ou=people,dc=example,dc=com", "objectClass: inetOrgPerson", "uid: bob",
                "cn: Bob", "sn: B", "userPassword: bobpw");
        // Both groups list the user as a member, and the ldap test expects both group names back
        // as roles.
        for (String group : new String[] { "staff", "managers" })
            ldap.add("dn: cn=" + group + ",ou=groups,dc=example,dc=com", "objectClass: groupOfNames",
                    "cn: " + group, "member: uid=bob,ou=people,dc=example,dc=com");
        Path xml = root.resolve("conf/security/security.xml");
        // The text 10389 in the copied file is replaced by the real listen port, and the empty
        // connectionPassword is filled with Encryption.encryptStr output instead of the clear
        // password.
        Files.write(xml, new String(Files.readAllBytes(xml), "UTF-8")
                .replace("10389", String.valueOf(ldap.getListenPort()))
                .replace("<module-option name=\"connectionPassword\"></module-option>",
                        "<module-option name=\"connectionPassword\">" + new Encryption().encryptStr("manager")
                                + "</module-option>").getBytes("UTF-8"));
        // Set before KernelStart so that the security service reads and saves the copied
        // configuration.
        System.setProperty("melnetix.root", root.toString());
        KernelStart.start("com.melnetix.naming.service.NamingServiceManager",
                "com.melnetix.tongServer.service.logger.LoggerManager",
                "com.melnetix.security.service.SecurityServiceManager");
        // JNDI holds a ServiceManager wrapper; getHandle().getServiceManager() reaches the
        // concrete SecurityServiceManager and its domain methods.
        security = (SecurityServiceManager) ((ServiceManager) new InitialContext()
                .lookup("ms:Services/SecurityServiceManager")).getHandle().getServiceManager();
    }

    private static JaasSecurityDomain domain(String name) throws Exception {
        return (JaasSecurityDomain) new InitialContext().lookup("jaas:" + name);
    }

    private static Set<String> roles(JaasSecurityDomain domain) {
        Set<String> names = new HashSet<String>();
        // getUserRoles holds the role principals from the latest login; reducing them to names
        // lets sets compare whatever principal class is used.
        for (Object role : domain.getUserRoles())
            names.add(((Principal) role).getName());
        return names;
    }

    private static Set<String> set(String... names) {
        return new HashSet<String>(Arrays.asList(names));
    }

    @Test
    public void securityXmlIsTheJaasConfigurationAndEachDomainIsBound() throws Exception {
        // The service installs XMLLoginConfig as the JVM-wide JAAS configuration.
        assertTrue(Configuration.getConfiguration() instanceof XMLLoginConfig);
        // Exactly these five domains come from the copied security.xml.
        assertEquals(set("other", "sha", "cert", "db", "ldap"), set(security.getDomainNames()));
        for (String name : security.getDomainNames())
            assertEquals(name, domain(name).getSecurityDomain());
    }

    @Test
    public void usersFileLoginWithPlainAndHashedPasswords() throws Exception {
        JaasSecurityDomain other = domain("other");
        Subject subject = new Subject();
        // The passed Subject receives the login principal, and roles and the active principal
        // reflect this login.
        assertTrue(other.isValid(new SimplePrincipal("admin"), "admin", subject));
        assertEquals(set("admin", "manager"), roles(other));
        assertEquals("admin", other.getActivePrincipal().getName());
        assertTrue(subject.getPrincipals().contains(new SimplePrincipal("admin")));
        assertTrue(other.doesUserHaveRole(Collections.singleton(new SimplePrincipal("manager"))));
        assertFalse(other.doesUserHaveRole(Collections.singleton(new SimplePrincipal("guest"))));

        assertFalse(other.isValid(new SimplePrincipal("admin"), "wrong", null));
        // A failed login leaves no active principal, so state from the previous success does not
        // carry over.
        assertNull(other.getActivePrincipal());
        assertFalse(other.isValid(new SimplePrincipal("nobody"), "admin", null));

        JaasSecurityDomain sha = domain("sha");
        assertTrue(sha.isValid(new SimplePrincipal("alice"), "secret", null));
        assertEquals(set("staff"), roles(sha));
        assertFalse(sha.isValid(new SimplePrincipal("alice"), "5en6G6MezRroT3XKqkdPOmY/BfQ=", null));
    }

    @Test
    public void databaseLogin() throws Exception {
        JDBCDataSource ds = new JDBCDataSource();
        ds.setURL("jdbc:hsqldb:mem:security");
        ds.setUser("SA");
        ds.setPassword("");
        // The in-memory database stays alive in the JVM after the connection closes, so the tables
        // are still there at login.
        try (Connection c = ds.getConnection()) {
            c.createStatement().execute("CREATE TABLE users (name VARCHAR(20), password VARCHAR(20))");
            c.createStatement().execute("CREATE TABLE user_roles (name VARCHAR(20), role VARCHAR(20))");
            c.createStatement().execute("INSERT INTO users VALUES ('carol', 'pw')");
            c.createStatement().execute("INSERT INTO user_roles VALUES ('carol', 'reader'), ('carol', 'writer')");
        }
        // The data source is bound before the login below, because the db domain reaches its data
        // source at jdbc/security.
        new InitialContext().bind("jdbc/security", ds);
        JaasSecurityDomain db = domain("db");
        assertTrue(db.isValid(new SimplePrincipal("carol"), "pw", null));
        assertEquals(set("reader", "writer"), roles(db));
        assertFalse(db.isValid(new SimplePrincipal("carol"), "bad", null));
    }

    @Test
    public void ldapLoginGetsTheGroupsAsRoles() throws Exception {
        JaasSecurityDomain ldap = domain("ldap");
        assertTrue(ldap.isValid(new SimplePrincipal("bob"), "bobpw", null));
        assertEquals(set("staff", "managers"), roles(ldap));
        assertFalse(ldap.isValid(new SimplePrincipal("bob"), "bad", null));

        // without the roleSearch option the login still succeeds
        Map<String, Object> options = new HashMap<String, Object>(security.getAppConfigurationEntry("ldap")[0].getOptions());
        options.remove("roleSearch");
        assertTrue(security.addSecurityDomain("ldapnoroles", new AppConfigurationEntry[] { new AppConfigurationEntry(
                "com.melnetix.security.auth.spi.LDAPLoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options) }));
        assertTrue(domain("ldapnoroles").isValid(new SimplePrincipal("bob"), "bobpw", null));
        // The extra domain is removed again so it does not appear in the domain list checked by
        // the first test, whatever order the tests run in.
        assertTrue(security.removeSecurityDomain("ldapnoroles"));
    }

    /** A caller's handler answering the certificate callback. */
    public static class CertHandler implements CallbackHandler {
        private Certificate certificate;

        public void setCertificate(Certificate certificate) {
            this.certificate = certificate;
        }

        /**
         * Only the first callback is answered, and it is cast to ClientCertCallback, so this
         * handler fits a module that asks only for the certificate.
         */
        public void handle(Callback[] callbacks) {
            ((ClientCertCallback) callbacks[0]).setCertificate(certificate);
        }
    }

    private static Certificate certificate(String cn) throws Exception {
        File store = root.resolve(cn + ".p12").toFile();
        // Runs the JDK keytool to create an RSA key pair valid for 2 days in a PKCS12 store under
        // the temporary root; each call makes a new key, so the same name yields a different
        // certificate every time.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", cn, "-keyalg", "RSA", "-dname", "CN=" + cn + ", O=Test", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        // A nonzero exit fails the test before the store is opened.
        assertEquals(0, p.waitFor());
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        return ks.getCertificate(cn);
    }

    @Test
    public void clientCertificateLogin() throws Exception {
        JaasSecurityDomain cert = domain("cert");
        cert.setClientCertCallbackHandler(new CertHandler());
        // client1 logs in with role certuser and its CN as principal, while a fresh certificate
        // for another CN is refused.
        assertTrue(cert.isValid(certificate("client1"), null));
        assertEquals(set("certuser"), roles(cert));
        assertEquals("client1", cert.getActivePrincipal().getName());
        assertFalse(cert.isValid(certificate("stranger"), null));
    }

    @Test
    public void domainsAreAddedSavedRefreshedAndRemoved() throws Exception {
        AppConfigurationEntry[] entries = { new AppConfigurationEntry(
                "com.melnetix.security.auth.spi.UsersRolesLoginModule",
                AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                Collections.singletonMap("file", "users.xml")) };
        assertTrue(security.addSecurityDomain("extra", entries));
        // Adding a name that already exists returns false.
        assertFalse(security.addSecurityDomain("extra", entries));
        // an option holding a database URL with parameters is kept through save and refresh
        assertTrue(security.addSecurityDomain("url", new AppConfigurationEntry[] { new AppConfigurationEntry(
                "com.melnetix.security.auth.spi.UsersRolesLoginModule", AppConfigurationEntry.LoginModuleControlFlag.REQUIRED,
                Collections.singletonMap("url", "jdbc:hsqldb:mem:x?a=1&b=<2>")) }));
        assertTrue(domain("extra").isValid(new SimplePrincipal("guest"), "guest", null));
        security.save();
        assertTrue(new String(Files.readAllBytes(root.resolve("conf/security/security.xml")), "UTF-8")
                .contains("\"extra\""));
        // Removing a domain only changes the running service; removing an unknown name returns
        // false.
        assertTrue(security.removeSecurityDomain("extra"));
        assertFalse(security.removeSecurityDomain("unknown"));
        // refresh reloads security.xml as written by save, so "extra" and "url" return with their
        // options intact.
        security.refresh();
        assertTrue(set(security.getDomainNames()).contains("extra"));
        assertEquals("jdbc:hsqldb:mem:x?a=1&b=<2>", security.getAppConfigurationEntry("url")[0].getOptions().get("url"));
        JaasSecurityDomain extra = domain("extra");
        assertTrue(extra.isValid(new SimplePrincipal("guest"), "guest", null));
        assertEquals(set("guest"), roles(extra));
    }
}
