package com.melnetix.jdbc;

import java.sql.SQLException;
import java.sql.Statement;

/**
 * Delegating wrapper around a driver Statement; every call is forwarded to _st unchanged.
 */
public class MelneTixStatement implements Statement {

    private Statement _st;

    public MelneTixStatement(Statement st) {
        _st = st;
    }

    @Override
    public void addBatch(String arg0) throws SQLException {
        _st.addBatch(arg0);
    }

    @Override
    public void cancel() throws SQLException {
        _st.cancel();
    }

    @Override
    public void clearBatch() throws SQLException {
        _st.clearBatch();
    }

    @Override
    public void clearWarnings() throws SQLException {
        _st.clearWarnings();
    }

    @Override
    public void close() throws SQLException {
        _st.close();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        _st.closeOnCompletion();
    }

    @Override
    public boolean execute(String arg0, int[] arg1) throws SQLException {
        return _st.execute(arg0, arg1);
    }

    @Override
    public boolean execute(String arg0, String[] arg1) throws SQLException {
        return _st.execute(arg0, arg1);
    }

    @Override
    public boolean execute(String arg0, int arg1) throws SQLException {
        return _st.execute(arg0, arg1);
    }

    @Override
    public boolean execute(String arg0) throws SQLException {
        return _st.execute(arg0);
    }

    @Override
    public int[] executeBatch() throws SQLException {
        return _st.executeBatch();
    }

    @Override
    public java.sql.ResultSet executeQuery(String arg0) throws SQLException {
        return _st.executeQuery(arg0);
    }

    @Override
    public int executeUpdate(String arg0, int[] arg1) throws SQLException {
        return _st.executeUpdate(arg0, arg1);
    }

    @Override
    public int executeUpdate(String arg0, String[] arg1) throws SQLException {
        return _st.executeUpdate(arg0, arg1);
    }

    @Override
    public int executeUpdate(String arg0, int arg1) throws SQLException {
        return _st.executeUpdate(arg0, arg1);
    }

    @Override
    public int executeUpdate(String arg0) throws SQLException {
        return _st.executeUpdate(arg0);
    }

    @Override
    public java.sql.Connection getConnection() throws SQLException {
        return _st.getConnection();
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return _st.getFetchDirection();
    }

    @Override
    public int getFetchSize() throws SQLException {
        return _st.getFetchSize();
    }

    @Override
    public java.sql.ResultSet getGeneratedKeys() throws SQLException {
        return _st.getGeneratedKeys();
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return _st.getMaxFieldSize();
    }

    @Override
    public int getMaxRows() throws SQLException {
        return _st.getMaxRows();
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return _st.getMoreResults();
    }

    @Override
    public boolean getMoreResults(int arg0) throws SQLException {
        return _st.getMoreResults(arg0);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return _st.getQueryTimeout();
    }

    @Override
    public java.sql.ResultSet getResultSet() throws SQLException {
        return _st.getResultSet();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return _st.getResultSetConcurrency();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return _st.getResultSetHoldability();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return _st.getResultSetType();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return _st.getUpdateCount();
    }

    @Override
    public java.sql.SQLWarning getWarnings() throws SQLException {
        return _st.getWarnings();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return _st.isCloseOnCompletion();
    }

    @Override
    public boolean isClosed() throws SQLException {
        return _st.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return _st.isPoolable();
    }

    @Override
    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        return _st.isWrapperFor(arg0);
    }

    @Override
    public void setCursorName(String arg0) throws SQLException {
        _st.setCursorName(arg0);
    }

    @Override
    public void setEscapeProcessing(boolean arg0) throws SQLException {
        _st.setEscapeProcessing(arg0);
    }

    @Override
    public void setFetchDirection(int arg0) throws SQLException {
        _st.setFetchDirection(arg0);
    }

    @Override
    public void setFetchSize(int arg0) throws SQLException {
        _st.setFetchSize(arg0);
    }

    @Override
    public void setMaxFieldSize(int arg0) throws SQLException {
        _st.setMaxFieldSize(arg0);
    }

    @Override
    public void setMaxRows(int arg0) throws SQLException {
        _st.setMaxRows(arg0);
    }

    @Override
    public void setPoolable(boolean arg0) throws SQLException {
        _st.setPoolable(arg0);
    }

    @Override
    public void setQueryTimeout(int arg0) throws SQLException {
        _st.setQueryTimeout(arg0);
    }

    @Override
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        return _st.unwrap(arg0);
    }
}
