/*
 * Hands out a PreparedStatement that forwards each JDBC call to a driver statement it wraps, so
 * callers can use it anywhere a PreparedStatement is expected. setString is the only method with
 * logic of its own: a non-null string becomes a StringReader bound through the driver's
 * setCharacterStream with its char count, and a null goes to the driver's setString. Every other
 * setter, execute variant, batch, limit and lifecycle call passes its arguments and result
 * straight through. The wrapper keeps no state but the wrapped statement, so the order of binding,
 * executing, batching and closing is whatever that statement requires.
 */
package com.melnetix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Delegating wrapper around a driver PreparedStatement. Every call is forwarded to _ps unchanged
 * except setString, which rebinds non-null values as a character stream. Result sets, metadata and
 * generated keys are returned as the driver produced them, not wrapped.
 */
public class MelneTixPreparedStatement implements PreparedStatement{

    /**
     * The only state. It is set once by the constructor and never reassigned in the shown code.
     * Nothing checks it for null, so a wrapper built around null throws NullPointerException on
     * its first call.
     */
    private PreparedStatement _ps;

    /**
     * The given statement is kept as is, not copied. Calls made directly on that statement and
     * calls made through this wrapper act on the same bindings, results and open or closed state.
     */
    public MelneTixPreparedStatement(PreparedStatement ps){
        _ps=ps;
    }


    @Override
    public void setBoolean(int parameterIndex, boolean x) throws SQLException {
        _ps.setBoolean(parameterIndex,x);
    }

    @Override
    public void setByte(int parameterIndex, byte x) throws SQLException {
        _ps.setByte(parameterIndex,x);
    }

    @Override
    public void setShort(int parameterIndex, short x) throws SQLException {
        _ps.setShort(parameterIndex,x);
    }

    @Override
    public void setInt(int parameterIndex, int x) throws SQLException {
        _ps.setInt(parameterIndex,x);
    }

    @Override
    public void setLong(int parameterIndex, long x) throws SQLException {
        _ps.setLong(parameterIndex,x);
    }

    @Override
    public void setFloat(int parameterIndex, float x) throws SQLException {
        _ps.setFloat(parameterIndex,x);
    }

    @Override
    public void setDouble(int parameterIndex, double x) throws SQLException {
        _ps.setDouble(parameterIndex,x);
    }

    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException {
        _ps.setURL(parameterIndex,x);
    }

    @Override
    public void setTime(int parameterIndex, Time x) throws SQLException {
        _ps.setTime(parameterIndex,x);
    }

    @Override
    public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException {
        _ps.setTime(parameterIndex,x,cal);
    }

    /**
     * Runs with whatever parameters are bound at this point, including strings that setString
     * turned into character streams.
     */
    @Override
    public boolean execute() throws SQLException {
        return _ps.execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        return _ps.executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        return _ps.executeUpdate();
    }

    /**
     * Typed SQL NULLs go to the driver directly. Only setString has its own null branch.
     */
    @Override
    public void setNull(int parameterIndex, int sqlType) throws SQLException {
        _ps.setNull(parameterIndex,sqlType);
    }

    @Override
    public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException {
        _ps.setNull(parameterIndex,sqlType,typeName);
    }

    @Override
    public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException {
        _ps.setBigDecimal(parameterIndex,x);
    }

    /**
     * Converting here means every caller that binds text through setString reaches the driver as a
     * character stream. The driver's plain string setter is used only for null.
     */
    @Override
    public void setString(int parameterIndex, String x) throws SQLException {
        // A StringReader cannot be built over null: its constructor throws NullPointerException.
        // So null goes to the driver's own setString.
        if (x == null) {
            _ps.setString(parameterIndex,null);
            // Returning here keeps the null case from falling through to the stream binding below.
            return;
        }
        // String values are handed to the driver as character streams
        Reader reader = new StringReader(x);
        // The length passed on is x.length(), counted in characters, so no charset encoding
        // happens here. An empty string gives a zero-length stream, not NULL.
        // A new reader is made on every call. Each binding, including each set of
        // parameters added with addBatch, therefore gets its own stream.
        _ps.setCharacterStream(parameterIndex,reader,x.length());
    }

    /**
     * Byte arrays are bound directly and are not converted to streams.
     */
    @Override
    public void setBytes(int parameterIndex, byte[] x) throws SQLException {
        _ps.setBytes(parameterIndex,x);
    }

    @Override
    public void setDate(int parameterIndex, Date x) throws SQLException {
        _ps.setDate(parameterIndex,x);
    }

    @Override
    public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException {
        _ps.setDate(parameterIndex,x,cal);
    }


    /**
     * The calendar is handed on unchanged, so any time-zone adjustment is done by the driver.
     */
    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        _ps.setTimestamp(parameterIndex,x,cal);
    }

    @Override
    public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException {
        _ps.setTimestamp(parameterIndex,x);
    }

    /**
     * Unlike setString, a caller-supplied ASCII stream and its length go to the driver
     * untouched.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException {
        _ps.setAsciiStream(parameterIndex,x,length);
    }

    @Override
    public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException {
        // Forwarded as is. Any handling of this deprecated JDBC setter is left to the driver.
        _ps.setUnicodeStream(parameterIndex,x,length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException {
        _ps.setBinaryStream(parameterIndex,x,length);
    }

    /**
     * The wrapper keeps no copy of bound values. Clearing here resets every binding, including
     * string readers made by setString.
     */
    @Override
    public void clearParameters() throws SQLException {
        _ps.clearParameters();
    }

    /**
     * A String passed to any setObject overload goes straight to the driver. It does not take the
     * setString stream path.
     */
    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException {
        _ps.setObject(parameterIndex,x,targetSqlType,scaleOrLength);
    }

    @Override
    public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException {
        _ps.setObject(parameterIndex,x,targetSqlType);
    }

    @Override
    public void setObject(int parameterIndex, Object x) throws SQLException {
        _ps.setObject(parameterIndex,x);
    }

    /**
     * The current bindings are recorded by the driver. The wrapper adds nothing to the batch.
     */
    @Override
    public void addBatch() throws SQLException {
        _ps.addBatch();
    }

    /**
     * This is the same driver method setString uses. A reader given here and a string given to
     * setString reach the driver the same way, except that here the caller supplies the length.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException {
        _ps.setCharacterStream(parameterIndex,reader,length);
    }

    @Override
    public void setRef(int parameterIndex, Ref x) throws SQLException {
        _ps.setRef(parameterIndex,x);
    }

    @Override
    public void setBlob(int parameterIndex, Blob x) throws SQLException {
        _ps.setBlob(parameterIndex,x);
    }

    @Override
    public void setClob(int parameterIndex, Clob x) throws SQLException {
        _ps.setClob(parameterIndex,x);
    }

    @Override
    public void setArray(int parameterIndex, Array x) throws SQLException {
        _ps.setArray(parameterIndex,x);
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return _ps.getMetaData();
    }

    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException {
        return _ps.getParameterMetaData();
    }

    @Override
    public void close() throws SQLException {
        _ps.close();
    }

    /**
     * SQL text given to these Statement-level methods is not a bound parameter, so no setString
     * conversion applies. Whatever the driver does with these calls on a prepared statement is
     * what the caller gets.
     */
    @Override
    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
        return _ps.execute(sql,autoGeneratedKeys);
    }

    @Override
    public boolean execute(String sql) throws SQLException {
        return _ps.execute(sql);
    }

    @Override
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        return _ps.execute(sql,columnNames);
    }

    @Override
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        return _ps.execute(sql,columnIndexes);
    }

    @Override
    public ResultSet executeQuery(String sql) throws SQLException {
        return _ps.executeQuery(sql);
    }

    @Override
    public int executeUpdate(String sql) throws SQLException {
        return _ps.executeUpdate(sql);
    }

    @Override
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        return _ps.executeUpdate(sql,columnNames);
    }

    @Override
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        return _ps.executeUpdate(sql,columnIndexes);
    }

    @Override
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException {
        return _ps.executeUpdate(sql,autoGeneratedKeys);
    }

    /**
     * The SQL text is added to the driver's batch unchanged.
     */
    @Override
    public void addBatch(String sql) throws SQLException {
        _ps.addBatch(sql);
    }

    /**
     * The limit and timeout getters and setters from here on hold no value in the wrapper. Each
     * reads or writes the driver statement's setting.
     */
    @Override
    public int getMaxFieldSize() throws SQLException {
        return _ps.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int max) throws SQLException {
        _ps.setMaxFieldSize(max);
    }

    @Override
    public int getMaxRows() throws SQLException {
        return _ps.getMaxRows();
    }

    @Override
    public void setMaxRows(int max) throws SQLException {
        _ps.setMaxRows(max);
    }

    @Override
    public void setEscapeProcessing(boolean enable) throws SQLException {
        _ps.setEscapeProcessing(enable);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return _ps.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int seconds) throws SQLException {
        _ps.setQueryTimeout(seconds);
    }

    /**
     * No locking surrounds the delegation. Calling cancel from another thread is as safe as the
     * driver makes it.
     */
    @Override
    public void cancel() throws SQLException {
        _ps.cancel();
    }

    /**
     * The warnings returned are the driver's chain, including any raised while binding the streams
     * made by setString.
     */
    @Override
    public SQLWarning getWarnings() throws SQLException {
        return _ps.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        _ps.clearWarnings();
    }

    @Override
    public void setCursorName(String name) throws SQLException {
        _ps.setCursorName(name);
    }

    /**
     * Together with getUpdateCount and getMoreResults, this walks the driver's own result
     * sequence. The wrapper keeps no cursor.
     */
    @Override
    public ResultSet getResultSet() throws SQLException {
        return _ps.getResultSet();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return _ps.getUpdateCount();
    }

    /**
     * The current argument, such as Statement.CLOSE_CURRENT_RESULT, is passed unchanged.
     */
    @Override
    public boolean getMoreResults(int current) throws SQLException {
        return _ps.getMoreResults(current);
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return _ps.getMoreResults();
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        _ps.setFetchDirection(direction);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return _ps.getFetchDirection();
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        _ps.setFetchSize(rows);
    }

    @Override
    public int getFetchSize() throws SQLException {
        return _ps.getFetchSize();
    }

    @Override
    public int getResultSetConcurrency() throws SQLException {
        return _ps.getResultSetConcurrency();
    }

    @Override
    public int getResultSetType() throws SQLException {
        return _ps.getResultSetType();
    }

    @Override
    public void clearBatch() throws SQLException {
        _ps.clearBatch();
    }

    /**
     * The returned counts come from the driver, one entry per batch the driver recorded, in
     * addBatch order.
     */
    @Override
    public int[] executeBatch() throws SQLException {
        return _ps.executeBatch();
    }

    /**
     * This wrapper holds no reference to the MelneTixConnection that created it. It returns
     * whatever connection the wrapped statement reports, not that wrapper.
     */
    @Override
    public Connection getConnection() throws SQLException {
        return _ps.getConnection();
    }

    @Override
    public ResultSet getGeneratedKeys() throws SQLException {
        return _ps.getGeneratedKeys();
    }

    @Override
    public int getResultSetHoldability() throws SQLException {
        return _ps.getResultSetHoldability();
    }

    @Override
    public void closeOnCompletion() throws SQLException {
        _ps.closeOnCompletion();
    }

    @Override
    public boolean isCloseOnCompletion() throws SQLException {
        return _ps.isCloseOnCompletion();
    }

    /**
     * This reflects the wrapped statement. Closing that statement outside the wrapper also makes
     * this return true.
     */
    @Override
    public boolean isClosed() throws SQLException {
        return _ps.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return _ps.isPoolable();
    }

    /**
     * The answer covers only the wrapped statement. This wrapper's own class is not checked here.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return _ps.isWrapperFor(iface);
    }

    /**
     * The long-length stream overloads pass the length through unchanged. setString instead calls
     * the int-length setCharacterStream, because String.length() is an int.
     */
    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        _ps.setAsciiStream(parameterIndex, x, length);
    }

    @Override
    public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        _ps.setAsciiStream(parameterIndex, x);
    }

    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException {
        _ps.setBinaryStream(parameterIndex, x, length);
    }

    @Override
    public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException {
        _ps.setBinaryStream(parameterIndex, x);
    }

    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException {
        _ps.setBlob(parameterIndex, inputStream, length);
    }

    @Override
    public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException {
        _ps.setBlob(parameterIndex, inputStream);
    }

    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        _ps.setCharacterStream(parameterIndex, reader, length);
    }

    /**
     * No length is given, so the driver decides how far to read the reader.
     */
    @Override
    public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException {
        _ps.setCharacterStream(parameterIndex, reader);
    }

    @Override
    public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        _ps.setClob(parameterIndex, reader, length);
    }

    @Override
    public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        _ps.setClob(parameterIndex, reader);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException {
        _ps.setNCharacterStream(parameterIndex, value, length);
    }

    @Override
    public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException {
        _ps.setNCharacterStream(parameterIndex, value);
    }

    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException {
        _ps.setNClob(parameterIndex, reader, length);
    }

    @Override
    public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException {
        _ps.setNClob(parameterIndex, reader);
    }

    @Override
    public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException {
        _ps.setNClob(parameterIndex, value);
    }

    /**
     * Unlike setString, N strings are passed through as strings and are not turned into character
     * streams.
     */
    @Override
    public void setNString(int parameterIndex, String value) throws SQLException {
        _ps.setNString(parameterIndex, value);
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException {
        _ps.setPoolable(poolable);
    }

    /**
     * RowId and SQLXML values go straight to the driver. Nothing here inspects or converts them.
     */
    @Override
    public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException {
        _ps.setRowId(parameterIndex, x);
    }

    @Override
    public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException {
        _ps.setSQLXML(parameterIndex, xmlObject);
    }

    /**
     * The result is whatever the wrapped statement returns. If that is the driver's own statement,
     * strings set on it skip the stream conversion done in setString.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return _ps.unwrap(iface);
    }
}
