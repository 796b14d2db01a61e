package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for the Oracle JDBC driver (test input for OracleDriverWrapper): it answers jdbc:oracle:
 * URLs with connections to an in-memory HSQLDB database.
 */
public class OracleDriver implements Driver {

    private Driver hsqldb = new org.hsqldb.jdbc.JDBCDriver();

    public Connection connect(String url, Properties info) throws SQLException {
        // Unlike the driver this class imitates, every accepted URL opens the same in-memory
        // HSQLDB database; the URL's remainder is ignored.
        return acceptsURL(url) ? hsqldb.connect("jdbc:hsqldb:mem:oracle", info) : null;
    }

    public boolean acceptsURL(String url) {
        return url.startsWith("jdbc:oracle:");
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 10;
    }

    public int getMinorVersion() {
        return 2;
    }

    public boolean jdbcCompliant() {
        return true;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
