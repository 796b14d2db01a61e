/*
 * Checks that the DB2 and Oracle driver wrappers refuse each other's URLs and return connections
 * and prepared statements of the MelneTix wrapper types that still carry data both ways. A shared
 * helper creates a table, inserts one row through a prepared statement and reads it back. Each
 * test uses its own table name.
 */
package com.melnetix.jdbc;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Properties;

import org.junit.Test;

/**
 * The DB2 and Oracle wrappers over the stand-in vendor drivers in stubs/.
 */
public class DriverWrapperTest {

    /**
     * Fails unless both the connection and the prepared statement come back as wrapper types, one
     * row is inserted, and the same text is read back unchanged.
     */
    private static void roundTrip(Driver wrapper, String url, String table) throws Exception {
        Connection con = wrapper.connect(url, new Properties());
        assertTrue(con instanceof MelneTixConnection);
        con.createStatement().execute("CREATE TABLE " + table + " (name VARCHAR(40))");
        PreparedStatement ps = con.prepareStatement("INSERT INTO " + table + " VALUES (?)");
        assertTrue(ps instanceof MelneTixPreparedStatement);
        ps.setString(1, "ascii stream");
        assertEquals(1, ps.executeUpdate());
        ResultSet rs = con.createStatement().executeQuery("SELECT name FROM " + table);
        assertTrue(rs.next());
        assertEquals("ascii stream", rs.getString(1));
        con.close();
    }

    @Test
    public void oracleWrapperAcceptsOnlyOracleUrlsAndWrapsTheConnection() throws Exception {
        OracleDriverWrapper wrapper = new OracleDriverWrapper();
        assertFalse(wrapper.acceptsURL("jdbc:db2:sample"));
        // A URL the wrapper does not accept gives null from connect, not an exception, as the
        // java.sql.Driver contract requires.
        assertNull(wrapper.connect("jdbc:db2:sample", new Properties()));
        roundTrip(wrapper, "jdbc:oracle:thin:@localhost:1521:orcl", "ora_t");
        assertEquals(10, wrapper.getMajorVersion());
    }

    @Test
    public void db2WrapperAcceptsOnlyDb2UrlsAndWrapsTheConnection() throws Exception {
        DB2DriverWrapper wrapper = new DB2DriverWrapper();
        assertFalse(wrapper.acceptsURL("jdbc:oracle:thin:@localhost:1521:orcl"));
        // A null URL is simply refused.
        assertFalse(wrapper.acceptsURL(null));
        assertEquals(8, wrapper.getMajorVersion());
        roundTrip(wrapper, "jdbc:db2:sample", "db2_t");
        // A second connection to the same URL still sees db2_t and the row roundTrip left there,
        // so the query below leaves that row out to find the new one.
        Connection con = wrapper.connect("jdbc:db2:sample", new Properties());
        PreparedStatement ps = con.prepareStatement("INSERT INTO db2_t VALUES (?)");
        // A non-ASCII character checks that text passes through the wrapper unchanged.
        ps.setString(1, "h\u00e9llo");
        ps.executeUpdate();
        ResultSet rs = con.createStatement().executeQuery("SELECT name FROM db2_t WHERE name <> 'ascii stream'");
        assertTrue(rs.next());
        assertEquals("h\u00e9llo", rs.getString(1));
        con.close();
    }
}
