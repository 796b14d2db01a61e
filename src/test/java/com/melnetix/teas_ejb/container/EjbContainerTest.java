/*
 * Starts the EJB server and its datasource, recreates the greeted and account tables, and binds
 * ActiveMQ factories, queues and a topic into naming. It then builds the test jar and deploys it
 * through the Adm object. The tests drive each bean kind through its homes: stateless local and
 * remote calls, container-managed transactions, BMP entities stored at commit, stateful state and
 * removal, MBean counts and settings, role checks, message delivery, and TeasAdmin in a separate
 * JVM. All tests share the static ds, jar and output fields and one deployed container, so a test
 * that changes the transaction time-out or a topic level sets it back afterwards.
 */
package com.melnetix.teas_ejb.container;

import static org.junit.Assert.*;

import com.melnetix.security.SimpleGroup;
import com.melnetix.security.SimplePrincipal;
import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.ejb.service.EjbServerStart;
import com.melnetix.teas.adm.AdmInterface;
import com.melnetix.teas_ejb.container.beans.Beans;
import com.pelbevia.logging.Logger;

import java.io.ByteArrayOutputStream;
import java.lang.management.ManagementFactory;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.AccessLocalException;
import javax.ejb.EJBException;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.TransactionRequiredLocalException;
import javax.jms.Destination;
import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.jms.ConnectionFactory;
import javax.jms.Session;
import javax.naming.InitialContext;
import javax.rmi.PortableRemoteObject;
import javax.security.auth.Subject;
import javax.sql.DataSource;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.ActiveMQXAConnectionFactory;
import org.apache.activemq.command.ActiveMQQueue;
import org.apache.activemq.command.ActiveMQTopic;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The EJB service with a test jar (a stateless, a stateful and a message-driven bean whose
 * wrappers are hand-written test input), deployed through the Adm object, over the embedded
 * HSQLDB datasource jdbc_1 and an embedded JMS broker on vm://.
 */
public class EjbContainerTest {

    /**
     * One in-JVM, non-persistent broker URL, used by both the plain and the XA factory, so both
     * reach the same broker.
     */
    private static final String BROKER = "vm://localhost?broker.persistent=false&broker.useJmx=false";
    /**
     * Path of the built jar, reused by deploy, the TeasAdmin test and the remote-client test.
     */
    private static String jar;
    private static DataSource ds;

    @BeforeClass
    public static void deploy() throws Exception {
        // Returns the datasource that tests query directly to see what the beans stored.
        ds = EjbServerStart.start();
        InitialContext ic = new InitialContext();
        try (Connection c = ds.getConnection()) {
            // IF EXISTS lets the drop pass on a first run; dropping means each run starts with
            // empty tables.
            c.createStatement().execute("DROP TABLE greeted IF EXISTS");
            c.createStatement().execute("CREATE TABLE greeted (name VARCHAR(20))");
            c.createStatement().execute("DROP TABLE account IF EXISTS");
            c.createStatement().execute("CREATE TABLE account (id VARCHAR(20) PRIMARY KEY, balance INT)");
        }
        // rebind replaces a name already bound instead of failing on it.
        ic.rebind("testQCF", new ActiveMQConnectionFactory(BROKER));
        ic.rebind("testQueue", new ActiveMQQueue("testQueue"));
        ic.rebind("testXAQCF", new ActiveMQXAConnectionFactory(BROKER));
        ic.rebind("testXAQueue", new ActiveMQQueue("testXAQueue"));
        ic.rebind("testTopic", new ActiveMQTopic("testTopic"));
        // Deployment comes last, after the tables and the JMS names are in place.
        jar = EjbServerStart.buildJar("src/test/resources/ejbjar", "beans.jar");
        ((AdmInterface) ic.lookup("teas_Adm")).addBeans(jar);
    }

    private static Object lookup(String name) throws Exception {
        return new InitialContext().lookup(name);
    }

    @Test
    public void statelessBeanCalledThroughItsHomes() throws Exception {
        Beans.GreeterLocalHome local = (Beans.GreeterLocalHome) lookup("GreeterHome_L");
        assertEquals("Hello Ann", local.create().greet("Ann"));
        // A remote home is converted with PortableRemoteObject.narrow, the RMI-IIOP way, instead
        // of a plain cast.
        Beans.GreeterHome home = (Beans.GreeterHome) PortableRemoteObject.narrow(lookup("GreeterHome"), Beans.GreeterHome.class);
        assertEquals("Hello Bob", home.create().greet("Bob"));
    }

    @Test
    public void containerManagedTransactionsCommitAndRollBack() throws Exception {
        Beans.GreeterLocal greeter = ((Beans.GreeterLocalHome) lookup("GreeterHome_L")).create();
        greeter.insert("kept", false);
        // The second insert is marked rollback-only, so only "kept" reaches the table.
        greeter.insert("dropped", true);
        assertEquals("kept", names());
        // a system exception in a RequiresNew call rolls back its own transaction only, and the
        // caller's transaction is resumed
        UserTransaction ut = (UserTransaction) lookup("javax.transaction.UserTransaction");
        ut.begin();
        // The UserTransaction object is also the TransactionManager, which gives access to the
        // current Transaction for the identity checks below.
        TransactionManager tm = (TransactionManager) ut;
        Transaction caller = tm.getTransaction();
        greeter.insert("caller", false);
        try {
            // fail must throw, and the IllegalStateException reaches the caller unwrapped.
            greeter.fail();
            fail();
        } catch (IllegalStateException expected) {
        }
        // After the failed call the caller's transaction is the current one again.
        assertSame(caller, tm.getTransaction());
        // a RequiresNew transaction that fails to commit resumes the caller's transaction, and a
        // refused Mandatory call leaves the caller's class loader in place
        JFactory bf = ((JLocal) greeter).bf;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        RequestCtx rctx = bf.preInvoke(4, "");
        // After preInvoke, getTransaction returns the transaction that call began, not the
        // caller's, so only that one gets the failing synchronization.
        tm.getTransaction().registerSynchronization(new Synchronization() {
            public void beforeCompletion() {
                // Throwing here makes the commit in postInvoke fail, which must reach the test as
                // an EJBException.
                throw new IllegalStateException("store failed");
            }

            public void afterCompletion(int status) {
            }
        });
        try {
            bf.postInvoke(rctx);
            fail();
        } catch (EJBException expected) {
        }
        assertSame(caller, tm.getTransaction());
        assertSame(loader, Thread.currentThread().getContextClassLoader());
        // Commits the caller's transaction, which holds the "caller" row from above; names sorts
        // the rows, giving "caller,kept".
        ut.commit();
        assertEquals("caller,kept", names());
        try {
            // No transaction is active after the commit, so this call is refused.
            bf.preInvoke(5, "");
            fail();
        } catch (TransactionRequiredLocalException expected) {
        }
        assertSame(loader, Thread.currentThread().getContextClassLoader());
    }

    /**
     * Sorted names joined by commas; an empty table gives an empty string.
     */
    private static String names() throws Exception {
        List<String> l = new ArrayList<>();
        try (Connection c = ds.getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT name FROM greeted ORDER BY name");
            while (rs.next())
                l.add(rs.getString(1));
        }
        return String.join(",", l);
    }

    @Test
    public void bmpEntityIsCreatedFoundChangedAndRemoved() throws Exception {
        Beans.AccountLocalHome home = (Beans.AccountLocalHome) lookup("Account_L");
        // Created with 10, plus a deposit of 5, gives the 15 checked next.
        home.create("a1", 10).deposit(5);
        assertEquals(15, home.findByPrimaryKey("a1").getBalance());
        // the state is stored at commit only
        UserTransaction ut = (UserTransaction) lookup("javax.transaction.UserTransaction");
        ut.begin();
        home.findByPrimaryKey("a1").deposit(100);
        // The deposit of 100 is discarded with the rollback; the row still holds 15 because state
        // is written only at commit.
        ut.rollback();
        try (Connection c = ds.getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT balance FROM account");
            assertTrue(rs.next());
            assertEquals(15, rs.getInt(1));
        }
        assertEquals(15, home.findByPrimaryKey("a1").getBalance());
        // After remove, the finder throws ObjectNotFoundException.
        home.findByPrimaryKey("a1").remove();
        try {
            home.findByPrimaryKey("a1");
            fail();
        } catch (javax.ejb.ObjectNotFoundException expected) {
        }
    }

    /** A session bean creates an entity through its ejb-local-ref; ejbStore runs at commit. */
    @Test
    public void bmpEntityReachedFromASessionBeanIsStoredAtCommit() throws Exception {
        ((Beans.CounterLocalHome) lookup("Counter_L")).create(0).open("f1", 7, 5);
        // open("f1", 7, 5) creates with 7 and deposits 5, so the committed row holds 12.
        try (Connection c = ds.getConnection()) {
            ResultSet rs = c.createStatement().executeQuery("SELECT balance FROM account WHERE id = 'f1'");
            assertTrue(rs.next());
            assertEquals(12, rs.getInt(1));
        }
        ((Beans.AccountLocalHome) lookup("Account_L")).findByPrimaryKey("f1").remove();
    }

    /** After TeasAdmin -tt 1 a transaction of a newly looked-up UserTransaction times out. */
    @Test
    public void teasAdminSetsTheTransactionTimeOut() throws Exception {
        // -tt 1 sets a one-second time-out; output is the failure message if TeasAdmin exits
        // non-zero.
        assertEquals(output, 0, teasAdmin("-tt", "1"));
        UserTransaction ut = (UserTransaction) lookup("javax.transaction.UserTransaction");
        try {
            ut.begin();
            // Sleeping 2 s outlasts the 1 s time-out, so commit throws RollbackException; the
            // finally block sets 60 again for the other tests.
            Thread.sleep(2000);
            ut.commit();
            fail();
        } catch (RollbackException expected) {
        } finally {
            ((AdmInterface) lookup("teas_Adm")).setTransactionTimeout(60);
        }
    }

    @Test
    public void statefulBeanKeepsItsStateUntilRemoved() throws Exception {
        Beans.CounterLocalHome home = (Beans.CounterLocalHome) lookup("Counter_L");
        Beans.CounterLocal a = home.create(10);
        Beans.CounterLocal b = home.create(0);
        a.add(5);
        // a starts at 10, then 10+5=15 and 15+1=16; b starts at 0 and gives 1, so each instance
        // keeps its own state.
        assertEquals(16, a.add(1));
        assertEquals(1, b.add(1));
        a.remove();
        try {
            // A removed instance refuses further calls.
            a.add(1);
            fail();
        } catch (NoSuchObjectLocalException expected) {
        }
    }

    @Test
    public void mbeansShowCountsAndChangePoolSizeAndTimeOut() throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // The jar name is a quoted value, and the same quoted form is used in every ObjectName
        // below.
        String cont = ObjectName.quote("beans.jar");
        ObjectName container = new ObjectName("teas:type=Container,name=" + cont);
        assertEquals(6, mbs.getAttribute(container, "CurrentNumberOfBeanType"));
        assertEquals(1, mbs.getAttribute(container, "CurrentNumberOfBMPType"));
        ObjectName greeter = new ObjectName("teas:type=EJB,container=" + cont + ",name=\"Greeter\"");
        // The signature strings name the parameter types so invoke can find the operation; the
        // attributes then show 2 and 3.
        mbs.invoke(greeter, "changePool", new Object[] { 2, 3 }, new String[] { "java.lang.Integer", "java.lang.Integer" });
        assertEquals(2, mbs.getAttribute(greeter, "CurrentPoolSize"));
        assertEquals(3, mbs.getAttribute(greeter, "MaxPoolSize"));
        // a stateful object idle longer than the session time-out is removed
        mbs.setAttribute(new ObjectName("teas:type=EJB,container=" + cont + ",name=\"Counter\""),
                new Attribute("SessionTimeOut", 1));
        Beans.CounterLocal counter = ((Beans.CounterLocalHome) lookup("Counter_L")).create(0);
        assertEquals(1, counter.add(1));
        // The context is held through a 2.5 s sleep, longer than the 1 s time-out, yet the bean
        // survives and the next add gives 2; after release, a further 2.5 s idle sleep gets it
        // removed.
        JSessionContext held = ((JSessionLocal) counter).getICtx(); // a call that outlasts the time-out
        Thread.sleep(2500);
        ((JSessionLocal) counter).releaseICtx(held);
        assertEquals(2, counter.add(1));
        Thread.sleep(2500);
        try {
            counter.add(1);
            fail();
        } catch (NoSuchObjectLocalException expected) {
        }
    }

    @Test
    public void callerWithoutTheRoleIsRefused() throws Exception {
        Beans.GreeterLocal greeter = ((Beans.GreeterLocalHome) lookup("GreeterHome_L")).create();
        try {
            // With no security context set, the call is refused.
            greeter.secret();
            fail();
        } catch (AccessLocalException expected) {
        }
        Subject s = new Subject();
        s.getPrincipals().add(new SimplePrincipal("bob"));
        SimpleGroup roles = new SimpleGroup();
        roles.addMember(new SimplePrincipal("admin"));
        s.getPrincipals().add(roles);
        // The subject carries the principal bob and a group holding admin, so secret returns
        // "bob"; the finally block clears the context so later calls run without it.
        SecurityCurrent.setSecurityContext(new SecurityContext(s));
        try {
            assertEquals("bob", greeter.secret());
        } finally {
            SecurityCurrent.clear();
        }
    }

    /** Bean-managed over a plain factory, container-managed over an XA factory, and a durable topic subscriber. */
    @Test
    public void messageDrivenBeansGetMessages() throws Exception {
        // Each send waits for its own message to arrive before the next one is sent.
        send("testQueue", "news");
        send("testXAQueue", "xa-news");
        send("testTopic", "topic-news");
    }

    private static void send(String destination, String text) throws Exception {
        // Cleared first, so the wait below sees only a value from this message.
        System.clearProperty("collected");
        // Sends go through the plain testQCF even to the XA queue and the topic; both factories
        // reach the same broker.
        javax.jms.Connection c = ((ConnectionFactory) lookup("testQCF")).createConnection();
        try {
            Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
            s.createProducer((Destination) lookup(destination)).send(s.createTextMessage(text));
        } finally {
            c.close();
        }
        // Polls up to 50 times at 100 ms, about 5 s, stopping early once the property is set.
        for (int i = 0; i < 50 && System.getProperty("collected") == null; i++)
            Thread.sleep(100);
        assertEquals(text, System.getProperty("collected"));
    }

    /** TeasAdmin in its own JVM, against this server's naming. */
    @Test
    public void teasAdminDeploysListsAndRemoves() throws Exception {
        // Removes the deployed jar and adds it back; the listing output names the four beans.
        assertEquals(0, teasAdmin("-r", jar));
        assertEquals(0, teasAdmin("-a", jar));
        assertTrue(output, output.contains("Greeter") && output.contains("Counter") && output.contains("Collector")
                && output.contains("Account"));
        assertEquals(0, teasAdmin("-j"));
        assertTrue(output, output.contains("GreeterHome") && output.contains("Counter_L"));
        // A jar that does not exist gives exit code 2.
        assertEquals(2, teasAdmin("-a", new File(jar).getParent() + "/missing.jar"));
        // -tt 60 sets the same time-out the earlier test falls back to.
        assertEquals(0, teasAdmin("-e", "-t", "-tt", "60", "-sync", "-gc"));
        assertTrue(output, output.contains("teas.name=teas") && output.contains("Tongserver"));
        // The redeployed Greeter still answers.
        assertEquals("Hello Cy", ((Beans.GreeterLocalHome) lookup("GreeterHome_L")).create().greet("Cy"));
    }

    /** -debug makes the Tongserver channel write its DEBUG lines to the log file; -t names the level in force. */
    @Test
    public void teasAdminDebugWritesDebugLinesToTheLogFile() throws Exception {
        assertEquals(0, teasAdmin("-debug", "Tongserver"));
        assertEquals(0, teasAdmin("-t"));
        assertTrue(output, output.contains("DEBUG\tTongserver"));
        Logger.getCentralLogger().getChannel("Tongserver").write("DEBUG", "a debug line");
        Path log = new File(EjbServerStart.root, "logs/melnetix.log").toPath();
        // Polls up to about 5 s, since the line may reach the file after write returns.
        for (int i = 0; i < 50 && !Files.readString(log).contains("Tongserver,DEBUG: a debug line"); i++)
            Thread.sleep(100);
        assertTrue(Files.readString(log).contains("Tongserver,DEBUG: a debug line"));
        AdmInterface adm = (AdmInterface) lookup("teas_Adm");
        adm.setTopicLevel("Tongserver", "WARN");
        assertEquals(0, teasAdmin("-t"));
        assertTrue(output, output.contains("WARN\tTongserver"));
        // With UNSET the topic level reads back as INFO.
        adm.setTopicLevel("Tongserver", "UNSET");
        assertEquals("INFO", adm.getTopicLevel("Tongserver"));
    }

    private static String output;

    /**
     * Prepends the TeasAdmin main class and -l to the given options; returns the exit code, with
     * the text in output.
     */
    private static int teasAdmin(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("com.melnetix.teas.adm.TeasAdmin", "-l"));
        cmd.addAll(List.of(args));
        return java(System.getProperty("java.class.path"), cmd);
    }

    /** Runs a class in its own JVM against this server's naming; its output goes to output. */
    private static int java(String classpath, List<String> mainAndArgs) throws Exception {
        // Uses the java of the running JDK, exports the RMI internals, and passes on the naming
        // provider URL so the child reaches this server's naming.
        List<String> cmd = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp", classpath,
                "--add-exports", "java.rmi/sun.rmi.server=ALL-UNNAMED", "--add-exports",
                "java.rmi/sun.rmi.transport=ALL-UNNAMED",
                "-Djava.naming.provider.url=" + System.getProperty("java.naming.provider.url")));
        cmd.addAll(mainAndArgs);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads all output before waitFor, so a full pipe cannot stall the child.
        p.getInputStream().transferTo(out);
        output = out.toString();
        return p.waitFor();
    }

    @Test
    public void statelessBeanCalledOverRmiFromAnotherJvm() throws Exception {
        // The jar is added to the classpath so the child JVM has the client stubs.
        assertEquals(output, 0, java(System.getProperty("java.class.path") + File.pathSeparator + jar,
                List.of(RemoteClient.class.getName(), "Dee")));
        assertTrue(output, output.contains("Hello Dee"));
    }

    /** A client of the Greeter home in another JVM, with the client stubs of the jar. */
    public static class RemoteClient {
        public static void main(String[] args) throws Exception {
            Object home = new InitialContext().lookup("GreeterHome");
            System.out.println(((Beans.GreeterHome) home).create().greet(args[0]));
        }
    }
}
