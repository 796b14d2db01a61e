/*
 * Starts the EJB services with EjbServerStart, which returns the DataSource ds shared by every
 * test, and creates the item table over the embedded HSQLDB. The tests run in name order because
 * they build on shared state: a_ tests use the pool, b_ tests exhaust and bound it, c_ uses
 * UserTransaction, d_ loads and unloads a datasource through MBeans, and e_ stops the database and
 * shuts every service down, so it must stay last.
 */
package com.melnetix.teas.dbm;

import static org.junit.Assert.*;

import com.melnetix.earutil.MelneTixAppInfo;
import com.melnetix.earutil.SessionParameter;
import com.melnetix.ejb.service.EjbServerStart;
import com.melnetix.teas.jmx.TeasObjectName;
import com.melnetix.tongServer.manager.loader.KernelLoaderManager;
import com.melnetix.webbase.core.Context;
import com.melnetix.webbase.modules.session.DatabaseSessionManager;

import java.lang.reflect.Field;
import java.lang.management.ManagementFactory;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.sql.DataSource;
import javax.transaction.UserTransaction;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The datasource service as the EjbServiceManager starts it from conf/ejb, over the embedded
 * HSQLDB server, with a pool of 2 and a 1 s wait for a connection.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DataSourceServiceTest {

    private static DataSource ds;

    @BeforeClass
    public static void startServer() throws Exception {
        // These string arguments replace pool size 5 with 2 and connection timeout 30 with 1, the
        // pool of 2 and ~1 s wait the b_ tests rely on.
        ds = EjbServerStart.start("poolsize=5", "poolsize=2", "getconnectiontimeout=30", "getconnectiontimeout=1");
        Connection c = ds.getConnection();
        // Dropped first so a rerun against the same database starts with an empty table.
        c.createStatement().execute("DROP TABLE item IF EXISTS");
        c.createStatement().execute("CREATE TABLE item (name VARCHAR(20))");
        c.close();
    }

    /**
     * Returns the number of item rows with that name, on its own connection closed before
     * returning.
     */
    private static int count(String name) throws Exception {
        Connection c = ds.getConnection();
        ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM item WHERE name = '" + name + "'");
        rs.next();
        int n = rs.getInt(1);
        c.close();
        return n;
    }

    @Test
    public void a_lookedUpDataSourceRunsSqlAndTakesClosedConnectionsBack() throws Exception {
        Connection c = ds.getConnection();
        assertEquals(1, c.createStatement().executeUpdate("INSERT INTO item VALUES ('plain')"));
        c.close();
        assertEquals(1, count("plain"));
        // count() and this test each took and closed a connection, yet only one is open, so the
        // closed one went back to the pool and was reused.
        assertEquals(Integer.valueOf(1), ConnectionManager.getConnectionManager("jdbc_1").getCurrentNumberOfJDBCConnectionOpen());
    }

    @Test
    public void a_webSessionTableWithItsOracleDdlIsMadeOnTheEmbeddedDatabase() throws Exception {
        Context ctx = new Context();
        ctx.setAppInfo(new MelneTixAppInfo(null, "app"));
        SessionParameter sp = new SessionParameter();
        sp.setSessionStoreType("jdbc");
        sp.setPersistentStorePool("jdbc_1");
        sp.setPersistentStoreTable("tw_sessions");
        ctx.getAppInfo().setSessionParameter(sp);
        Connection c = ds.getConnection();
        // Dropped so contextInit has to create the session table itself.
        c.createStatement().execute("DROP TABLE tw_sessions IF EXISTS");
        c.close();
        DatabaseSessionManager m = new DatabaseSessionManager();
        // engineInit must run before contextInit on the same manager.
        m.engineInit(null);
        m.contextInit(ctx);
        // the context keeps its jdbc store only when the table was made
        assertEquals("jdbc", sp.getSessionStoreType());
    }

    @Test
    public void b_poolIsBoundedAndAWaiterTimesOutUntilAConnectionIsClosed() throws Exception {
        // Both pool slots are taken, so a third request waits about 1 s and throws; 900 ms allows
        // for timer slack. Once c1 is closed, a new getConnection succeeds.
        Connection c1 = ds.getConnection();
        Connection c2 = ds.getConnection();
        long start = System.currentTimeMillis();
        try {
            ds.getConnection();
            fail("pool of 2 gave a third connection");
        } catch (SQLException expected) {
        }
        assertTrue(System.currentTimeMillis() - start >= 900);
        c1.close();
        ds.getConnection().close();
        c2.close();
    }

    @Test
    public void b_closingForgottenConnectionsKeepsThePoolBound() throws Exception {
        // A separate manager with pool size 1, forgotten time 0 and no wait, on the same embedded
        // HSQLDB.
        ConnectionManager cm = new ConnectionManager();
        cm.setDataSourceName("jdbc_forgetful");
        cm.setClassName("org.hsqldb.jdbcDriver");
        cm.setUrl("jdbc:hsqldb:hsql://localhost:" + EjbServerStart.dbPort);
        cm.setUserName("sa");
        cm.setPassword("");
        cm.setPoolSize(1);
        cm.poolConfigure("1", "0", "");
        cm.setForgottenExistTime(0);
        cm.setGetConnectionTimeOut(0);
        cm.getConnection().close();
        // The 5 ms sleep makes the free connection older than the forgotten time of 0.
        Thread.sleep(5);
        // Reflection reaches the private pool so checkForgeted can be run at once instead of being
        // waited for.
        Field pool = ConnectionManager.class.getDeclaredField("pool");
        pool.setAccessible(true);
        ((Pool) pool.get(cm)).checkForgeted();
        // After the check the pool must still give one connection and refuse a second, so the
        // bound of 1 holds.
        Connection c = cm.getConnection();
        try {
            cm.getConnection();
            fail("pool of 1 gave a second connection after the free one was closed as forgotten");
        } catch (SQLException expected) {
        }
        c.close();

        // Repeats the check with a connection closed inside an open transaction, then rolls the
        // transaction back.
        UserTransaction ut = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
        ut.begin();
        cm.getConnection().close();
        Thread.sleep(5);
        ((Pool) pool.get(cm)).checkForgeted();
        ut.rollback();
        c = cm.getConnection();
        try {
            cm.getConnection();
            fail("pool of 1 gave a second connection after the one bound to a transaction was closed as forgotten");
        } catch (SQLException expected) {
        }
        c.close();
    }

    @Test
    public void c_userTransactionUsesOneConnectionAndRollbackUndoesTheSql() throws Exception {
        // Inside one transaction, getConnection returns the same object even after close, so both
        // inserts share one connection and the rollback undoes both.
        UserTransaction ut = (UserTransaction) new InitialContext().lookup("java:comp/UserTransaction");
        ut.begin();
        Connection c1 = ds.getConnection();
        c1.createStatement().executeUpdate("INSERT INTO item VALUES ('undone')");
        c1.close();
        Connection c2 = ds.getConnection();
        assertSame(c1, c2);
        c2.createStatement().executeUpdate("INSERT INTO item VALUES ('undone')");
        c2.close();
        ut.rollback();
        assertEquals(0, count("undone"));

        // A committed insert must stay: exactly one "kept" row.
        ut.begin();
        Connection c = ds.getConnection();
        c.createStatement().executeUpdate("INSERT INTO item VALUES ('kept')");
        c.close();
        ut.commit();
        assertEquals(1, count("kept"));
    }

    @Test
    public void d_mbeansLoadAndUnloadDataSourcesAndListCandidatesAndDrivers() throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // PoolSize 2 confirms the override from startServer.
        assertEquals(Integer.valueOf(2), mbs.getAttribute(TeasObjectName.datasource("jdbc_1"), "PoolSize"));
        assertTrue(((List) mbs.getAttribute(TeasObjectName.databaseService(), "DataSourceCandidates")).contains("HSQL1"));
        // Exactly 4 JDBC drivers are expected to be listed.
        assertEquals(4, ((List) mbs.getAttribute(TeasObjectName.databaseService(), "JdbcDrivers")).size());

        // Takes the properties of candidate HSQL1 and renames them jdbc_2 to load a second
        // datasource, which makes the count 2 and is looked up by that name; unloading must remove
        // both its MBean and its binding.
        Properties ps = (Properties) mbs.invoke(TeasObjectName.databaseService(), "getDataSourcePropertiesFile",
                new Object[] { "HSQL1" }, new String[] { String.class.getName() });
        ps.setProperty("datasource.name", "jdbc_2");
        mbs.invoke(TeasObjectName.databaseService(), "loadDataSource", new Object[] { ps },
                new String[] { Properties.class.getName() });
        assertEquals(Integer.valueOf(2), mbs.getAttribute(TeasObjectName.databaseService(), "CurrentNumberOfDataSource"));
        ((DataSource) new InitialContext().lookup("jdbc_2")).getConnection().close();
        mbs.invoke(TeasObjectName.databaseService(), "unloadDataSource", new Object[] { "jdbc_2" },
                new String[] { String.class.getName() });
        assertFalse(mbs.isRegistered(TeasObjectName.datasource("jdbc_2")));
        assertFalse(isBound("jdbc_2"));
    }

    @Test
    public void e_mbeanStopsTheDatabaseAndShutdownStopsTheServicesInReverse() throws Exception {
        MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
        // Once the database stops, a fresh DriverManager connection must fail.
        mbs.invoke(TeasObjectName.databaseService(), "stopHsqlDB", null, null);
        try {
            java.sql.DriverManager.getConnection("jdbc:hsqldb:hsql://localhost:" + EjbServerStart.dbPort, "sa", "").close();
            fail("database still running");
        } catch (SQLException expected) {
        }
        // Unbinding may lag the shutdown call, so it polls up to 50 × 100 ms = 5 s.
        KernelLoaderManager.shutdownAllServices();
        for (int i = 0; i < 50 && isBound("javax.transaction.UserTransaction"); i++)
            Thread.sleep(100);
        assertFalse(isBound("javax.transaction.UserTransaction"));
        assertFalse(isBound("jdbc_1"));
        assertFalse(mbs.isRegistered(TeasObjectName.databaseService()));
    }

    /**
     * NameNotFoundException means unbound; any other naming error is thrown to the test.
     */
    private static boolean isBound(String name) throws Exception {
        try {
            new InitialContext().lookup(name);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
}
