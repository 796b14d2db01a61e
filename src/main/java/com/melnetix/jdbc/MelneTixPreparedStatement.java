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

    private PreparedStatement _ps;

    /**
     * ps is stored unchecked. A null fails only on the first forwarded call.
     */
    public MelneTixPreparedStatement(PreparedStatement ps){
        _ps=ps;
    }


    @Override
    public void setBoolean(int i, boolean b) throws SQLException {
        _ps.setBoolean(i,b);
    }

    @Override
    public void setByte(int i, byte b) throws SQLException {
        _ps.setByte(i,b);
    }

    @Override
    public void setShort(int i, short i1) throws SQLException {
        _ps.setShort(i,i1);
    }

    @Override
    public void setInt(int i, int i1) throws SQLException {
        _ps.setInt(i,i1);
    }

    @Override
    public void setLong(int i, long l) throws SQLException {
        _ps.setLong(i,l);
    }

    @Override
    public void setFloat(int i, float v) throws SQLException {
        _ps.setFloat(i,v);
    }

    @Override
    public void setDouble(int i, double v) throws SQLException {
        _ps.setDouble(i,v);
    }

    @Override
    public void setURL(int i, URL url) throws SQLException {
        _ps.setURL(i,url);
    }

    @Override
    public void setTime(int i, Time time) throws SQLException {
        _ps.setTime(i,time);
    }

    @Override
    public void setTime(int i, Time time, Calendar calendar) throws SQLException {
        _ps.setTime(i,time,calendar);
    }

    @Override
    public boolean execute() throws SQLException {
        return _ps.execute();
    }

    @Override
    public ResultSet executeQuery() throws SQLException {
        // The result set is the driver's own object and is not wrapped.
        return _ps.executeQuery();
    }

    @Override
    public int executeUpdate() throws SQLException {
        return _ps.executeUpdate();
    }

    @Override
    public void setNull(int i, int i1) throws SQLException {
        _ps.setNull(i,i1);
    }

    @Override
    public void setNull(int i, int i1, String s) throws SQLException {
        _ps.setNull(i,i1,s);
    }

    @Override
    public void setBigDecimal(int i, BigDecimal bigDecimal) throws SQLException {
        _ps.setBigDecimal(i,bigDecimal);
    }

    @Override
    public void setString(int i, String s) throws SQLException {
        // Null is forwarded through setString rather than as a stream, so the parameter is bound
        // as SQL NULL. An empty stream would instead bind an empty value.
        if (s == null) {
            _ps.setString(i,null);
            return;
        }
        // String values are handed to the driver as character streams
        Reader reader = new StringReader(s);
        // The length passed on is s.length(), counted in characters, so no charset encoding
        // happens here. An empty string gives a zero-length stream, not NULL.
        // A new reader is made on every call. Each binding, including each set of
        // parameters added with addBatch, therefore gets its own stream.
        _ps.setCharacterStream(i,reader,s.length());
    }

    @Override
    public void setBytes(int i, byte[] bytes) throws SQLException {
        _ps.setBytes(i,bytes);
    }

    @Override
    public void setDate(int i, Date date) throws SQLException {
        _ps.setDate(i,date);
    }

    @Override
    public void setDate(int i, Date date, Calendar calendar) throws SQLException {
        _ps.setDate(i,date,calendar);
    }


    public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal)
            throws SQLException {
        _ps.setTimestamp(parameterIndex,x,cal);
    }

    @Override
    public void setTimestamp(int i, Timestamp timestamp) throws SQLException {
        _ps.setTimestamp(i,timestamp);
    }

    /**
     * Unlike setString, a caller-supplied ASCII stream and its length x go to the driver
     * untouched.
     */
    @Override
    public void setAsciiStream(int i, InputStream inputStream, int x) throws SQLException {
        _ps.setAsciiStream(i,inputStream,x);
    }

    @Override
    public void setUnicodeStream(int i, InputStream inputStream, int i1) throws SQLException {
        _ps.setUnicodeStream(i,inputStream,i1);
    }

    @Override
    public void setBinaryStream(int i, InputStream inputStream, int i1) throws SQLException {
        _ps.setBinaryStream(i,inputStream,i1);
    }

    @Override
    public void clearParameters() throws SQLException {
        _ps.clearParameters();
    }

    @Override
    public void setObject(int i, Object o, int i1, int i2) throws SQLException {
        _ps.setObject(i,o,i1,i2);
    }

    @Override
    public void setObject(int i, Object o, int i1) throws SQLException {
        _ps.setObject(i,o,i1);
    }

    @Override
    public void setObject(int i, Object o) throws SQLException {
        // A String passed through setObject reaches the driver directly and skips the stream
        // conversion done in setString.
        _ps.setObject(i,o);
    }

    @Override
    public void addBatch() throws SQLException {
        _ps.addBatch();
    }

    @Override
    public void setCharacterStream(int i, Reader reader, int i1) throws SQLException {
        // Character streams are forwarded as given; no charset conversion happens here.
        _ps.setCharacterStream(i,reader,i1);
    }

    @Override
    public void setRef(int i, Ref ref) throws SQLException {
        _ps.setRef(i,ref);
    }

    @Override
    public void setBlob(int i, Blob blob) throws SQLException {
        _ps.setBlob(i,blob);
    }

    @Override
    public void setClob(int i, Clob clob) throws SQLException {
        _ps.setClob(i,clob);
    }

    @Override
    public void setArray(int i, Array array) throws SQLException {
        _ps.setArray(i,array);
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
        // Closes only the driver statement. Result sets obtained earlier are the driver's and
        // follow the driver's close rules.
        _ps.close();
    }

    @Override
    public boolean execute(String s, int i) throws SQLException {
        return _ps.execute(s,i);
    }

    /**
     * The String forms of execute are forwarded without checks. Under the JDBC contract, a driver
     * throws SQLException when these are called on a PreparedStatement.
     */
    @Override
    public boolean execute(String s) throws SQLException {
        return _ps.execute(s);
    }

    @Override
    public boolean execute(String s, String[] strings) throws SQLException {
        return _ps.execute(s,strings);
    }

    @Override
    public boolean execute(String s, int[] ints) throws SQLException {
        return _ps.execute(s,ints);
    }

    @Override
    public ResultSet executeQuery(String s) throws SQLException {
        return _ps.executeQuery(s);
    }

    @Override
    public int executeUpdate(String s) throws SQLException {
        return _ps.executeUpdate(s);
    }

    @Override
    public int executeUpdate(String s, String[] strings) throws SQLException {
        return _ps.executeUpdate(s,strings);
    }

    @Override
    public int executeUpdate(String s, int[] ints) throws SQLException {
        return _ps.executeUpdate(s,ints);
    }

    @Override
    public int executeUpdate(String s, int i) throws SQLException {
        return _ps.executeUpdate(s,i);
    }

    @Override
    public void addBatch(String s) throws SQLException {
        _ps.addBatch(s);
    }

    @Override
    public int getMaxFieldSize() throws SQLException {
        return _ps.getMaxFieldSize();
    }

    @Override
    public void setMaxFieldSize(int i) throws SQLException {
        _ps.setMaxFieldSize(i);
    }

    @Override
    public int getMaxRows() throws SQLException {
        return _ps.getMaxRows();
    }

    @Override
    public void setMaxRows(int i) throws SQLException {
        _ps.setMaxRows(i);
    }

    @Override
    public void setEscapeProcessing(boolean b) throws SQLException {
        _ps.setEscapeProcessing(b);
    }

    @Override
    public int getQueryTimeout() throws SQLException {
        return _ps.getQueryTimeout();
    }

    @Override
    public void setQueryTimeout(int i) throws SQLException {
        _ps.setQueryTimeout(i);
    }

    @Override
    public void cancel() throws SQLException {
        _ps.cancel();
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        return _ps.getWarnings();
    }

    @Override
    public void clearWarnings() throws SQLException {
        _ps.clearWarnings();
    }

    @Override
    public void setCursorName(String s) throws SQLException {
        _ps.setCursorName(s);
    }

    @Override
    public ResultSet getResultSet() throws SQLException {
        return _ps.getResultSet();
    }

    @Override
    public int getUpdateCount() throws SQLException {
        return _ps.getUpdateCount();
    }

    @Override
    public boolean getMoreResults(int i) throws SQLException {
        return _ps.getMoreResults(i);
    }

    @Override
    public boolean getMoreResults() throws SQLException {
        return _ps.getMoreResults();
    }

    @Override
    public void setFetchDirection(int i) throws SQLException {
        _ps.setFetchDirection(i);
    }

    @Override
    public int getFetchDirection() throws SQLException {
        return _ps.getFetchDirection();
    }

    @Override
    public void setFetchSize(int i) throws SQLException {
        _ps.setFetchSize(i);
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
        // Generated keys come back as the driver's unwrapped result set.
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

    @Override
    public boolean isClosed() throws SQLException {
        return _ps.isClosed();
    }

    @Override
    public boolean isPoolable() throws SQLException {
        return _ps.isPoolable();
    }

    @Override
    public boolean isWrapperFor(Class<?> arg0) throws SQLException {
        return _ps.isWrapperFor(arg0);
    }

    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        _ps.setAsciiStream(arg0, arg1, arg2);
    }

    @Override
    public void setAsciiStream(int arg0, java.io.InputStream arg1) throws SQLException {
        _ps.setAsciiStream(arg0, arg1);
    }

    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        _ps.setBinaryStream(arg0, arg1, arg2);
    }

    @Override
    public void setBinaryStream(int arg0, java.io.InputStream arg1) throws SQLException {
        _ps.setBinaryStream(arg0, arg1);
    }

    @Override
    public void setBlob(int arg0, java.io.InputStream arg1, long arg2) throws SQLException {
        _ps.setBlob(arg0, arg1, arg2);
    }

    @Override
    public void setBlob(int arg0, java.io.InputStream arg1) throws SQLException {
        _ps.setBlob(arg0, arg1);
    }

    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        _ps.setCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
        _ps.setCharacterStream(arg0, arg1);
    }

    @Override
    public void setClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        _ps.setClob(arg0, arg1, arg2);
    }

    @Override
    public void setClob(int arg0, java.io.Reader arg1) throws SQLException {
        _ps.setClob(arg0, arg1);
    }

    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        _ps.setNCharacterStream(arg0, arg1, arg2);
    }

    @Override
    public void setNCharacterStream(int arg0, java.io.Reader arg1) throws SQLException {
        _ps.setNCharacterStream(arg0, arg1);
    }

    @Override
    public void setNClob(int arg0, java.io.Reader arg1, long arg2) throws SQLException {
        _ps.setNClob(arg0, arg1, arg2);
    }

    @Override
    public void setNClob(int arg0, java.io.Reader arg1) throws SQLException {
        _ps.setNClob(arg0, arg1);
    }

    @Override
    public void setNClob(int arg0, java.sql.NClob arg1) throws SQLException {
        _ps.setNClob(arg0, arg1);
    }

    @Override
    public void setNString(int arg0, String arg1) throws SQLException {
        _ps.setNString(arg0, arg1);
    }

    @Override
    public void setPoolable(boolean arg0) throws SQLException {
        _ps.setPoolable(arg0);
    }

    @Override
    public void setRowId(int arg0, java.sql.RowId arg1) throws SQLException {
        _ps.setRowId(arg0, arg1);
    }

    @Override
    public void setSQLXML(int arg0, java.sql.SQLXML arg1) throws SQLException {
        _ps.setSQLXML(arg0, arg1);
    }

    @Override
    public <T> T unwrap(Class<T> arg0) throws SQLException {
        return _ps.unwrap(arg0);
    }
}
