package com.melnetix.teas.jdbc_xa;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Map;

/**
 * Handle returned by XAConnectionImpl.getConnection. It delegates to the driver connection and
 * reports each SQLException to the XAConnection's listeners before rethrowing it.
 */
public class ConnectionImpl
    implements Connection
{
    /**
     * Static, so every construction sets it again.
     */
    private static LogChannel logger = null;
    /**
    * JDBC connection
    */
    protected Connection actConn = null;

    /**
    * Class xa connection
    */
    protected XAConnectionImpl xac = null;

    /**
     * These are to track when the autocommit state is changed. This
     * lets us avoid doing unneeded calls to the db.
     */
    protected boolean autocommit_set = false;
    /**
     * Both flags start false, so the first call always reaches the driver. After that, repeating
     * the value last set is skipped. PoolItem.enlistConnection goes through this path.
     */
    protected boolean autocommit_unset = false;

    private static Class implclass = null;

    /**
    * Constructor for the ConnectionImpl.
    * @param xac XAConnectionImpl command
    * @param actConn Connection command
    */
    public ConnectionImpl(XAConnectionImpl xac, Connection actConn)
    {
        this.xac = xac;
        this.actConn = actConn;
        logger = Logger.getCentralLogger().getChannel("Tongserver");
    }

    /**
     * Returns the driver connection itself; calls on it skip error notification and the autocommit
     * tracking.
     */
    public Connection getConnection(){
        logger.write(7,"entering");
        return this.actConn;
    }

    /**
    * java.sql.Statement dcl
    * @return Statement java.sql.Statement
    * @throws SQLException sql.Statement exception
    */
    public Statement createStatement()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.createStatement(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * java.sql.PreparedStatement impl
    * @param sql Statement command
    * @return PreparedStatement java.sql.Statement
    * @throws SQLException sql.Statement exception
    */
    public PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.prepareStatement(sql); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * java.sql.CallableStatement impl
    * @param sql Statement command
    * @return CallableStatement java.sql.Statement
    * @throws SQLException sql.Statement exception
    */
    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.prepareCall(sql); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns String impl
    * @param sql Statement command
    * @return native Query
    * @throws SQLException sql.Statement exception
    */
    public String nativeSQL(String sql)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.nativeSQL(sql); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns boolean driver status
    * @return is close driver status
    * @throws SQLException sql.Statement exception
    */
    public boolean isClosed()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.isClosed(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * java.sql.DatabaseMetaData impl
    * @return DatabaseMetaData java.sql.DatabaseMetaDatadata
    * @throws SQLException sql.Statement exception
    */
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.getMetaData(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Sets the read only
    * @param readOnly read only
    * @throws SQLException sql.Statement exception
    */
    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        logger.write(7,"entering");
        try { actConn.setReadOnly(readOnly); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Return the readOnly property.
    * @return the property value
    * @throws SQLException sql.Statement exception
    */
    public boolean isReadOnly()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.isReadOnly(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Sets the catalog
    * @param catalog property value
    * @throws SQLException sql.Statement exception
    */
    public void setCatalog(String catalog)
        throws SQLException
    {
        logger.write(7,"entering");
        try { actConn.setCatalog(catalog); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Return a catalog
    * @return the property value catalog
    * @throws SQLException sql.Statement exception
    */
    public String getCatalog()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.getCatalog(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Notifies all connectors close
    * @throws SQLException sql.Statement exception
    */
    public void close()
        throws SQLException
    {
        logger.write(7,"entering");
        // Does not close actConn: listeners are told the handle was closed, and the physical
        // connection stays open.
        xac.notifyClose();
    }

    /**
    * Set the transaction isolation.
    * @param level transaction isolation level
    * @throws SQLException sql.Statement exception
    */
    public void setTransactionIsolation(int level)
        throws SQLException
    {
        logger.write(7,"entering");
        try { actConn.setTransactionIsolation(level); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns transaction isolation
    * @return transaction isolation
    * @throws SQLException sql.Statement exception
    */
    public int getTransactionIsolation()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.getTransactionIsolation(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns java.sql.Warning
    * @return java.sql.Warning
    * @throws SQLException sql.Statement exception
    */
    public SQLWarning getWarnings()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.getWarnings(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Cleare java.sql.Warnings
    * @throws SQLException sql.Statement exception
    */
    public void clearWarnings()
        throws SQLException
    {
        logger.write(7,"entering");
        try { actConn.clearWarnings(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Commits the local transaction
    * @throws SQLException sql.Statement exception
    */
    public void commit()
        throws SQLException
    {
        logger.write(7,"local transaction");
        // A local commit on the driver connection; work in an XA branch is committed through the
        // XAResource instead.
        try { actConn.commit(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Rolls back the local transaction
    * @throws SQLException sql.Statement exception
    */
    public void rollback()
        throws SQLException
    {
        logger.write(7,"local transaction");
        try { actConn.rollback(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Sets auto commit
    * @param autoCommit status auto commit
    * @throws SQLException sql.Statement exception
    */
    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        logger.write(7," entering");

        try
        {
            if(autoCommit == false)
            {
                if (autocommit_unset) return;
                actConn.setAutoCommit(false);
                autocommit_set = false;
                autocommit_unset = true;
            }
            else
            {
                if (autocommit_set) return;
                actConn.setAutoCommit(true);
                autocommit_set = true;
                autocommit_unset = false;
            }
        }
        catch (SQLException e)
        {
            // Only an error whose message contains this text is retried, matched
            // case-insensitively; any other error is reported and rethrown.
            if (e.getMessage().toLowerCase().indexOf("set chained command not allowed") == -1) {
                logger.write(3, "setAutoCommit("+autoCommit+") failed: " + e);
                xac.notifyError(e);
                throw e;
            }

            // Commit the pending work, then retry.
            logger.write(7,"failed...");
            logger.write(7,"Committing then retrying");
            try {
                // The retry path updates both flags once the driver call succeeds.
                actConn.commit();
                actConn.setAutoCommit(autoCommit);
                autocommit_set = autoCommit;
                autocommit_unset = !autoCommit;
                logger.write(7,"succeeded after retry");
            }
            catch (SQLException ee)
            {
                logger.write(3, "" + "" + autoCommit + ") failed again after retry");
                logger.write(3, "Exception: " + ee);
                // Reports and rethrows the first exception; the retry failure is only logged.
                xac.notifyError(e);
                throw e;
            }
        }
    }

    /**
    * Returns boolean auto commit state
    * @return the autocommit state
    * @throws SQLException sql.Statement exception
    */
    public boolean getAutoCommit()
        throws SQLException
    {
        // Asks the driver directly instead of trusting the tracked flags.
        try {
            return (actConn.getAutoCommit());
        }
        catch (SQLException e) {
            xac.notifyError(e);
            throw e;
        }
    }

    /**
    * Returns Statement
    * @param resultSetType resultSetType
    * @param resultSetConcurrency resultSetConcurrency
    * @return statement
    * @throws SQLException sql.Statement exception
    */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.createStatement(resultSetType, resultSetConcurrency); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Get the type map associated with the connection.
    * @return map type map
    * @throws SQLException sql.Statement exception
    */
    public Map getTypeMap()
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.getTypeMap(); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Sets the type map
    * @param map type map
    * @throws SQLException sql.Statement exception
    */
    public void setTypeMap(Map map)
        throws SQLException
    {
        logger.write(7,"entering");
        try { actConn.setTypeMap(map); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns PreparedStatement
    * @param sql type query string
    * @param resultSetType type resultSet
    * @param resultSetConcurrency type resultSet Concurrency
    * @return PreparedStatement
    * @throws SQLException sql.Statement exception
    */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.prepareStatement(sql, resultSetType, resultSetConcurrency); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

    /**
    * Returns CallableStatement
    * @param sql query String
    * @param resultSetType resultSetType
    * @param resultSetConcurrency resultSet Concurrency
    * @return Callable statement
    * @throws SQLException sql.Statement exception
    */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        logger.write(7,"entering");
        try { return actConn.prepareCall(sql, resultSetType, resultSetConcurrency); }
        catch (SQLException sqle) { xac.notifyError(sqle); throw sqle; }
    }

	/**
	 * These calls throw UnsupportedOperationException instead of SQLException, and listeners are
	 * not notified. Savepoints and holdability are unavailable through this handle.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
			throws SQLException {
        throw new UnsupportedOperationException();
	}

	public int getHoldability() throws SQLException {
        throw new UnsupportedOperationException();
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
			throws SQLException {
        throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException {
        throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, int[] columnIndexes)
			throws SQLException {
        throw new UnsupportedOperationException();
	}

	public PreparedStatement prepareStatement(String sql, String[] columnNames)
			throws SQLException {
        throw new UnsupportedOperationException();
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException();
	}

	public void rollback(Savepoint savepoint) throws SQLException {
        throw new UnsupportedOperationException();
	}

	public void setHoldability(int holdability) throws SQLException {
        throw new UnsupportedOperationException();
	}

	public Savepoint setSavepoint() throws SQLException {
        throw new UnsupportedOperationException();
	}

	public Savepoint setSavepoint(String name) throws SQLException {
        throw new UnsupportedOperationException();
	}

    public void abort(java.util.concurrent.Executor executor) throws SQLException {
        actConn.abort(executor);
    }

    public java.sql.Array createArrayOf(String typeName, Object[] elements) throws SQLException {
        return actConn.createArrayOf(typeName, elements);
    }

    public java.sql.Blob createBlob() throws SQLException {
        return actConn.createBlob();
    }

    public java.sql.Clob createClob() throws SQLException {
        return actConn.createClob();
    }

    public java.sql.NClob createNClob() throws SQLException {
        return actConn.createNClob();
    }

    public java.sql.SQLXML createSQLXML() throws SQLException {
        return actConn.createSQLXML();
    }

    public java.sql.Struct createStruct(String typeName, Object[] attributes) throws SQLException {
        return actConn.createStruct(typeName, attributes);
    }

    public java.util.Properties getClientInfo() throws SQLException {
        return actConn.getClientInfo();
    }

    public String getClientInfo(String name) throws SQLException {
        return actConn.getClientInfo(name);
    }

    public int getNetworkTimeout() throws SQLException {
        return actConn.getNetworkTimeout();
    }

    public String getSchema() throws SQLException {
        return actConn.getSchema();
    }

    public boolean isValid(int timeout) throws SQLException {
        return actConn.isValid(timeout);
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return actConn.isWrapperFor(iface);
    }

    public void setClientInfo(String name, String value) throws java.sql.SQLClientInfoException {
        actConn.setClientInfo(name, value);
    }

    public void setClientInfo(java.util.Properties properties) throws java.sql.SQLClientInfoException {
        actConn.setClientInfo(properties);
    }

    public void setNetworkTimeout(java.util.concurrent.Executor executor, int milliseconds) throws SQLException {
        actConn.setNetworkTimeout(executor, milliseconds);
    }

    public void setSchema(String schema) throws SQLException {
        actConn.setSchema(schema);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException {
        return actConn.unwrap(iface);
    }
}
