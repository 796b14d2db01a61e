/*
 * Builds XAConnections from a JDBC driver named by its class, not one found through DriverManager.
 * The setters only store settings. The first getXAConnection loads and caches the driver, and
 * later calls reuse it until setClassName clears it. Each call opens one driver connection with
 * the given credentials, applies the isolation level if one was set, and hands the connection and
 * this data source to an XAConnectionImpl.
 */
package com.melnetix.teas.jdbc_xa;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import javax.sql.XAConnection;
import javax.sql.XADataSource;

/**
 * XADataSource over a plain JDBC driver: each XAConnection wraps one driver connection, made by
 * the named driver class itself (the wrappers are not registered with DriverManager).
 */
public class XADataSourceImpl implements XADataSource {

    private String dataSourceName = null;
    private String url = null;
    private String className = null;
    private String userName = null;
    private String password = null;
    /** -1: the driver's default isolation. */
    private int isolationLevel = -1;
    private PrintWriter logWriter = null;
    private int loginTimeout = 0;
    private Driver driver = null;

    public void setDataSourceName(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setClassName(String className) {
        this.className = className;
        // Dropping the cached driver makes the next connection load the new class instead of
        // reusing the old one.
        driver = null;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setTransactionIsolation(int level) {
        isolationLevel = level;
    }

    public XAConnection getXAConnection() throws SQLException {
        return getXAConnection(userName, password);
    }

    public XAConnection getXAConnection(String user, String passwd) throws SQLException {
        Properties info = new Properties();
        // A null user or password leaves its key out of the properties, since Properties rejects
        // null values.
        if (user != null) {
            info.put("user", user);
        }
        if (passwd != null) {
            info.put("password", passwd);
        }
        Connection conn = driver().connect(url, info);
        // By the JDBC Driver contract, connect returns null for a URL the driver does not handle,
        // so this turns that into an error naming both.
        if (conn == null) {
            throw new SQLException("Driver " + className + " does not accept " + url);
        }
        if (isolationLevel != -1) {
            try {
                // If the isolation level cannot be set, the new connection is closed rather than
                // left open, and a close failure is kept as a suppressed exception on the original
                // one.
                conn.setTransactionIsolation(isolationLevel);
            } catch (SQLException e) {
                try {
                    conn.close();
                } catch (SQLException closeError) {
                    e.addSuppressed(closeError);
                }
                throw e;
            }
        }
        return new XAConnectionImpl(conn, this);
    }

    /**
     * Synchronized so callers arriving together share one driver instance; a failure to load,
     * instantiate or cast the class becomes an SQLException and leaves the cache empty, so the
     * next call tries again.
     */
    private synchronized Driver driver() throws SQLException {
        if (driver == null) {
            try {
                driver = (Driver) Class.forName(className).newInstance();
            } catch (Exception e) {
                throw new SQLException("Cannot load the JDBC driver " + className + ": " + e);
            }
        }
        return driver;
    }

    public PrintWriter getLogWriter() throws SQLException {
        return logWriter;
    }

    public void setLogWriter(PrintWriter out) throws SQLException {
        logWriter = out;
    }

    public void setLoginTimeout(int seconds) throws SQLException {
        loginTimeout = seconds;
    }

    public int getLoginTimeout() throws SQLException {
        return loginTimeout;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
