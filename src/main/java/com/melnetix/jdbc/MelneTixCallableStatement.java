package com.melnetix.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ParameterMetaData;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Map;

/**
 * 标准SQL语句。
 *
 */
public class MelneTixCallableStatement implements CallableStatement
{
	/**
	 * 语句
	 */
	private CallableStatement _cs;

	/**
	 * jdbc构造，包装所创建的语句。
	 */
	public MelneTixCallableStatement(CallableStatement cs)
	{
		// Every method forwards to cs unchanged and the wrapper keeps no state of its own. All
		// behaviour, including errors on a closed statement, comes from cs.
		_cs = cs;
	}

	/**
	 * 返回CallableStatement 对象中指定 JDBC 类型 OTHER 的参数
	 *
	 * @param parameterIndex 从 1 开始，第一个参数是 1，第二个参数是 2，...
	 *
	 * @param map 类型名称和从 SQL 结构类型到 Java 类中的映射的 Map 对象
	 *
	 * @return 一个用 Java 语言表示的 java.lang.Object 对象。在将结果用作 Java 对象
	 *         之前，应该将其转换为该 Java 类型的对象
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Object getObject(int parameterIndex, Map map) throws SQLException
	{
		// The map replaces the connection's type map for this call only.
		return _cs.getObject(parameterIndex, map);
	}

	/**
	 * 返回CallableStatement 对象中指定 JDBC 类型 OTHER 的参数
	 *
	 * @param parameterName 将要获取的参数名称
	 *
	 * @param map 类型名称和从 SQL 结构类型到 Java 类中的映射的 Map 对象
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 一个用 Java 语言表示的 java.lang.Object 对象。在将结果用作 Java 对象
	 *         之前，应该将其转换为该 Java 类型的对象
	 */
	public Object getObject(String parameterName, Map map) throws SQLException
	{
		return _cs.getObject(parameterName, map);
	}

	/**
	 * 返回 CallableStatement 对象中指定 JDBC 类型 OTHER 的参数
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 一个用 Java 语言表示的 java.lang.Object 对象。在将结果用作 Java 对象
	 *         之前，应该将其转换为该 Java 类型的对象
	 */
	public Object getObject(String parameterName) throws SQLException
	{
		return _cs.getObject(parameterName);
	}

	/**
	 * 返回 CallableStatement 对象中指定 JDBC 类型 OTHER 的参数
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 一个用 Java 对象表示的 java.lang.Object 对象。在将结果用作 Java 对象
	 *         之前，应该将其转换为该 Java 类型的对象
	 */
	public Object getObject(int parameterIndex) throws SQLException
	{
		// The returned Java type follows the SQL type registered for this parameter.
		return _cs.getObject(parameterIndex);
	}

	/**
	 * 以 boolean 值检索 CallableStatement 中指定索引的 boolean 类型
	 *
	 * @param parameterIndex 第一个参数是 1，第二个是 2，...
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 boolean 类型，若结果为 SQL NULL 时返回 false
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		return _cs.getBoolean(parameterIndex);
	}

	/**
	 * 以 boolean 值检索 CallableStatement 中的 boolean 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 boolean 类型，若结果为 SQL NULL 时返回 false
	 */
	public boolean getBoolean(String parameterName) throws SQLException
	{
		return _cs.getBoolean(parameterName);
	}

	/**
	 * 以 byte 值检索 CallableStatement 中的 byte 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 byte 类型，若结果为 SQL NULL 时返回 0
	 */
	public byte getByte(String parameterName) throws SQLException
	{
		return _cs.getByte(parameterName);
	}

	/**
	 * 以 byte 值检索 CallableStatement 中指定索引的 byte 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 byte 类型，若结果为 SQL NULL 时返回 0
	 */
	public byte getByte(int parameterIndex) throws SQLException
	{
		return _cs.getByte(parameterIndex);
	}

	/**
	 * 以 short 值检索 CallableStatement 中的 short 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 short 类型，若结果为 SQL NULL 时返回 0
	 */
	public short getShort(String parameterName) throws SQLException
	{
		return _cs.getShort(parameterName);
	}

	/**
	 * 以 short 值检索 CallableStatement 中指定索引的 short 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 short 类型，若结果为 SQL NULL 时返回 0
	 */
	public short getShort(int parameterIndex) throws SQLException
	{
		return _cs.getShort(parameterIndex);
	}

	/**
	 * 以 int 值检索 CallableStatement 中指定索引的 int 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 int 类型，若结果为 SQL NULL 时返回 0
	 */
	public int getInt(int parameterIndex) throws SQLException
	{
		return _cs.getInt(parameterIndex);
	}

	/**
	 * 以 int 值检索 CallableStatement 中的 int 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 int 类型，若结果为 SQL NULL 时返回 0
	 */
	public int getInt(String parameterName) throws SQLException
	{
		return _cs.getInt(parameterName);
	}

	/**
	 * 以 long 值检索 CallableStatement 中指定索引的 long 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 long 类型，若结果为 SQL NULL 时返回 0
	 */
	public long getLong(int parameterIndex) throws SQLException
	{
		return _cs.getLong(parameterIndex);
	}

	/**
	 * 以 long 值检索 CallableStatement 中的 long 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 long 类型，若结果为 SQL NULL 时返回 0
	 */
	public long getLong(String parameterName) throws SQLException
	{
		return _cs.getLong(parameterName);
	}

	/**
	 * 以 float 值检索 CallableStatement 中指定索引的 float 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 float 类型，若结果为 SQL NULL 时返回 0
	 */
	public float getFloat(int parameterIndex) throws SQLException
	{
		return _cs.getFloat(parameterIndex);
	}

	/**
	 * 以 float 值检索 CallableStatement 中的 float 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 float 类型，若结果为 SQL NULL 时返回 0
	 */
	public float getFloat(String parameterName) throws SQLException
	{
		return _cs.getFloat(parameterName);
	}

	/**
	 * 以 double 值检索 CallableStatement 中的 double 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 double 类型，若结果为 SQL NULL 时返回 0
	 */
	public double getDouble(String parameterName) throws SQLException
	{
		return _cs.getDouble(parameterName);
	}

	/**
	 * 以 double 值检索 CallableStatement 中指定索引的 double 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 double 类型，若结果为 SQL NULL 时返回 0
	 */
	public double getDouble(int parameterIndex) throws SQLException
	{
		return _cs.getDouble(parameterIndex);
	}

	/**
	 * 以 byte 值检索 CallableStatement 中的 byte 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为表示 byte 值的 Java语言，若结果为 SQL NULL 时返回 null
	 */
	public byte[] getBytes(String parameterName) throws SQLException
	{
		return _cs.getBytes(parameterName);
	}

	/**
	 * 以 byte 值检索 CallableStatement 中指定索引的 bytes 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为表示 byte 值的 Java语言，若结果为 SQL NULL 时返回 null
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		return _cs.getBytes(parameterIndex);
	}

	/**
	 * 以 java.net.URL 对象检索 CallableStatement 中的 JDBC DATALINK 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 java.net.URL 对象，若结果为 SQL NULL 时返回 null
	 */
	public URL getURL(String parameterName) throws SQLException
	{
		return _cs.getURL(parameterName);
	}

	/**
	 * 以java.net.URL对象检索 CallableStatement 中指定索引的 JDBC DATALINK 参数
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 java.net.URL 对象，若结果为 SQL NULL 时返回 null
	 */
	public URL getURL(int parameterIndex) throws SQLException
	{
		return _cs.getURL(parameterIndex);
	}

	/**
	 * 使用 Java boolean 值来设置 CallableStatement 对象中的 boolean 参数值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getBoolean
	 */
	public void setBoolean(String parameterName, boolean x) throws SQLException
	{
		_cs.setBoolean(parameterName, x);
	}

	/**
	 * 设置指定参数名称为给定的 Java byte 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getByte
	 */
	public void setByte(String parameterName, byte x) throws SQLException
	{
		_cs.setByte(parameterName, x);
	}

	/**
	 * 设置指定参数名称设置为给定的 Java short 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getShort
	 */
	public void setShort(String parameterName, short x) throws SQLException
	{
		_cs.setShort(parameterName, x);
	}

	/**
	 * 使用 Java int 值设置给定名称的参数值。当将此 int 值发送到数据库中时，
	 * 驱动程序将其转换成一个 SQL INTEGER 值
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getInt
	 */
	public void setInt(String parameterName, int x) throws SQLException
	{
		_cs.setInt(parameterName, x);
	}

	/**
	 * 使用 Java long 值设置给定参数的值。当将此 long 值发送到数据库中时，
	 * 驱动程序将其转换成一个 SQL BIGINT 值
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getLong
	 */
	public void setLong(String parameterName, long x) throws SQLException
	{
		_cs.setLong(parameterName, x);
	}

	/**
	 * 使用 Java float 值设置给定参数的值。当将此 float 值发送到数据库中时，
	 * 驱动程序将其转换成一个 SQL REAL 值
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getFloat
	 */
	public void setFloat(String parameterName, float x) throws SQLException
	{
		_cs.setFloat(parameterName, x);
	}

	/**
	 * 使用 Java double 值设置给定参数的值。当将此 double 值发送到数据库中时，
	 * 驱动程序将其转换成一个 SQL DOUBLE 值
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getDouble
	 */
	public void setDouble(String parameterName, double x) throws SQLException
	{
		_cs.setDouble(parameterName, x);
	}

	/**
	 * 以 String 值检索 CallableStatement 中指定索引的 JDBC CHAR, VARCHAR 或
	 * LONGVARCHAR 类型
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为 String 类型，若结果为 SQL NULL 时返回 null
	 */
	public String getString(int parameterIndex) throws SQLException
	{
		return _cs.getString(parameterIndex);
	}

	/**
	 * 以 String 值检索 CallableStatement 中指定参数的 JDBC CHAR, VARCHAR 或 
	 * LONGVARCHAR 参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为 String 类型，若结果为 SQL NULL 时返回 null
	 */
	public String getString(String parameterName) throws SQLException
	{
		return _cs.getString(parameterName);
	}

	/**
	 * 将指定索引的 OUT 参数以 java.sql.Ref 对象检索
	 *
	 * @param parameterIndex 获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 表示 OUT 参数的 java.sql.Ref 对象
	 */
	public Ref getRef(int parameterIndex) throws SQLException
	{
		return _cs.getRef(parameterIndex);
	}

	/**
	 * 将指定参数名称的 OUT 参数以 java.sql.Ref 对象检索
	 *
	 * @param parameterName 参数的名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 表示 OUT 参数的 java.sql.Ref 对象
	 */
	public Ref getRef(String parameterName) throws SQLException
	{
		return _cs.getRef(parameterName);
	}

	/**
	 * 需要一个 URL 类型值设置给定参数。当将此 URL 对象发送到数据库中时，
	 * 驱动程序将其转换成一个 SQL DATALINK 值
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setURL(String parameterName, URL x) throws SQLException
	{
		_cs.setURL(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的 java.sql.Time 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @param cal 用来创建 time 的 java.util.Calendar 对象
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getTime
	 */
	public void setTime(String parameterName, Time x, Calendar cal) throws SQLException
	{
		_cs.setTime(parameterName, x, cal);
	}

	/**
	 * 将指定参数名称设置为给定的 java.sql.Time 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getTime
	 */
	public void setTime(String parameterName, Time x) throws SQLException
	{
		_cs.setTime(parameterName, x);
	}

	/**
	 * 以 java.sql.Time 对象检索 CallableStatement 对象中指定索引的 JDBC TIME 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @param cal 创建 Time 对象所使用的 java.util.Calendar 对象
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Time 对象或返回 null
	 */
	public Time getTime(int parameterIndex, Calendar cal) throws SQLException
	{
		// The calendar supplies the time zone used to build the value when the database stores
		// none; without it the JVM default zone applies.
		return _cs.getTime(parameterIndex, cal);
	}

	/**
	 * 以 java.sql.Time 对象检索 CallableStatement 对象中指定索引的 JDBC TIME 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Time 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */

	public Time getTime(int parameterIndex) throws SQLException
	{
		return _cs.getTime(parameterIndex);
	}

	/**
	 * 以 java.sql.Time 对象检索 CallableStatement 对象中指定 JDBC TIME 的参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @param cal 创建 Time 对象所使用的 java.util.Calendar 对象
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Time 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Time getTime(String parameterName, Calendar cal) throws SQLException
	{
		return _cs.getTime(parameterName, cal);
	}

	/**
	 * 以 java.sql.Time 对象检索 CallableStatement 对象中指定 JDBC TIME 的参数值。
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Time 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Time getTime(String parameterName) throws SQLException
	{
		return _cs.getTime(parameterName);
	}

	/**
	 * 以 java.sql.Date 对象检索 CallableStatement 对象中指定 JDBC DATE 的参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @param cal 创建 Date 对象所使用的 java.util.Calendar 对象
	 *
	 * @return 结果为设置为 SQL NULL 时返回 Date 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Date getDate(String parameterName, Calendar cal) throws SQLException
	{
		return _cs.getDate(parameterName, cal);
	}

	/**
	 * 以 java.sql.Date 对象检索 CallableStatement 对象中指定索引的 JDBC DATE 的参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @param cal 创建 Date 对象所使用的 java.util.Calendar 对象
	 *
	 * @return 结果为设置为 SQL NULL 时返回 Date 对象或返回 null
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Date getDate(int parameterIndex, Calendar cal) throws SQLException
	{
		return _cs.getDate(parameterIndex, cal);
	}

	/**
	 * 以 java.sql.Date 对象检索 CallableStatement 对象中指定 JDBC DATE 的参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @return 结果为设置为 SQL NULL 时返回 Date 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Date getDate(String parameterName) throws SQLException
	{
		return _cs.getDate(parameterName);
	}

	/**
	 * 以 java.sql.Date 对象检索 CallableStatement 对象中指定索引的 JDBC DATE 的参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @return 结果为设置为 SQL NULL 时返回 Date 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Date getDate(int parameterIndex) throws SQLException
	{
		return _cs.getDate(parameterIndex);
	}

	/**
	 * 使用 Java SQL DATE 值设置给定参数的值。当将此参数发送到数据库中时，
	 * 驱动程序将其转换成相应的数据库的 SQLDATE 值
	 * @param parameterName 需要设置参数值的参数名称
	 *
	 * @param x 参数值
	 *
	 * @param cal 用来创建该值所使用的数据库 DATE 的 java.util.Calender 对象
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getDate
	 */
	public void setDate(String parameterName, Date x, Calendar cal) throws SQLException
	{
		_cs.setDate(parameterName, x, cal);
	}

	/**
	 * 注册 int 类型以便将其用作指示的参数的 OUT 参数用
	 * @param parameterName 需要设置参数值的参数名称
	 *
	 * @param sqlType SQL 类型代码，定义为 OUT 参数的返回类型
	 *
	 * @param scale 所需的十进制精度的数量
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void registerOutParameter(String parameterName, int sqlType, int scale) throws SQLException
	{
		_cs.registerOutParameter(parameterName, sqlType, scale);
	}

	/**
	 * 注册 int 类型以便定义为 OUT 参数的参数使用
	 * @param parameterName 需要设置参数值的参数名称
	 *
	 * @param sqlType SQL 类型代码，定义为 OUT 参数的返回类型
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void registerOutParameter(String parameterName, int sqlType) throws SQLException
	{
		_cs.registerOutParameter(parameterName, sqlType);
	}

	/**
	 * 注册 OUT 参数使用的类型
	 *
	 * @param parameterIndex 第一个参数是 1，第二个参数是 2
	 *
	 * @param sqlType SQL 类型代码，由 java.sql.Types 定义
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 */
	public void registerOutParameter(int parameterIndex, int sqlType) throws SQLException
	{
		// OUT values can be read only for parameters registered before the statement executes.
		_cs.registerOutParameter(parameterIndex, sqlType);
	}

	/**
	 * 注册 int 类型以便将其用作指定的参数的 OUT 参数
	 *
	 * @param parameterIndex 第一个参数是 1、第二个参数是 2
	 *
	 * @param sqlType SQL 类型代码，定义为 OUT 参数的返回类型
	 *
	 * @param scale 所需的十进制精度的数量
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
	{
		// scale is the number of digits after the decimal point, used for DECIMAL or NUMERIC OUT
		// values.
		_cs.registerOutParameter(parameterIndex, sqlType, scale);
	}

	/**
	 * 注册 OUT 参数使用的类型
	 *
	 * @param parameterIndex 第一个参数是 1，第二个参数是 2
	 *
	 * @param sqlType SQL 类型代码，由 java.sql.Types 定义
	 *
	 * @param typeName 用户指定参数所映射成的结构类型类似，对于非 null 值来说是结构类型的完全限定名称；而当使用数据库中已经命名的类型时，则使用其类型名称；当使用数据库中不带名称的类型时，则为 null。
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		// typeName is used for user-defined and REF output types.
		_cs.registerOutParameter(parameterIndex, sqlType, typeName);
	}

	/**
	 * 注册指定参数使用的类型以便将其作为 OUT 参数
	 * @param parameterName 需要设置参数值的参数名称
	 *
	 * @param sqlType SQL 类型代码，定义为 OUT 参数的返回类型
	 *
	 * @param typeName 用户指定参数所映射成的结构类型类似，对于非 null 值来说是结构类型的完全限定名称；而当使用数据库中已经命名的类型时，则使用其类型名称；当使用数据库中不带名称的类型时，则为 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void registerOutParameter(String parameterName, int sqlType, String typeName) throws SQLException
	{
		_cs.registerOutParameter(parameterName, sqlType, typeName);
	}

	/**
	 * 获取最后一个 OUT 参数，其值是 JDBC null 值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 如果最后一个 OUT 参数读取值为 SQL NULL 值，则为 true；若未读取值或非 null 值，则为 false
	 * 
	 */
	public boolean wasNull() throws SQLException
	{
		// Refers only to the most recent getter call on this statement, so call it right after the
		// getter being checked. Primitive getters return 0 or false for SQL NULL, and this is the
		// only way to tell the two apart.
		return _cs.wasNull();
	}

	/**
	 * 接受一个指定索引的 Java java.math.BigDecimal 值设置给定参数的值。当将此 BigDecimal 值
	 * 发送到数据库时，驱动程序将其转换成一个 SQL NUMERIC 值
	 * @param parameterName 设置参数值的参数名称
	 *
	 * @param x 参数值
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * @see #getBigDecimal
	 */

	public void setBigDecimal(String parameterName, BigDecimal x) throws SQLException
	{
		_cs.setBigDecimal(parameterName, x);
	}

	/**
	 * 将指定索引的 OUT 参数属性以 java.math.BigDecimal 对象值
	 *
	 * @param parameterIndex 第一个是 1，第二个是 2，...
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return BigDecimal 对象表示的 OUT 参数的精度；当结果是 SQL NULL 值时为 null
	 *
	 */
	public BigDecimal getBigDecimal(int parameterIndex) throws SQLException
	{
		return _cs.getBigDecimal(parameterIndex);
	}

	/**
	 * 以 java.math.BigDecimal 对象检索 CallableStatement 中指定参数的精度
	 *
	 * @param parameterName 请求的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return BigDecimal 对象表示的 OUT 参数的精度；当结果是 SQL NULL 值时为 null
	 */
	public BigDecimal getBigDecimal(String parameterName) throws SQLException
	{
		return _cs.getBigDecimal(parameterName);
	}

	/**
	 * 将指定索引的 OUT 参数属性以 java.math.BigDecimal 对象值
	 *
	 * @param parameterIndex 第一个是 1，第二个是 2，...
	 *
	 * @param scale BigDecimal 值的小数点后数字的位数。
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return BigDecimal 对象表示的 OUT 参数的精度；当结果是 SQL NULL 值时为 null
	 * 
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
	{
		// This scale form is deprecated in JDBC; getBigDecimal(int) returns the full value
		// instead.
		return _cs.getBigDecimal(parameterIndex, scale);
	}

	/**
	 * 以 java.sql.Timestamp 对象检索 CallableStatement 对象中指定 JDBC TIMESTAMP 的参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Timestamp 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Timestamp getTimestamp(String parameterName) throws SQLException
	{
		return _cs.getTimestamp(parameterName);
	}

	/**
	 * 以 java.sql.Timestamp 对象检索 CallableStatement 对象中指定 JDBC TIMESTAMP 的参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @param cal 创建 Timestamp 对象所使用的 java.util.Calendar 对象
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Timestamp 对象或返回 null
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Timestamp getTimestamp(String parameterName, Calendar cal) throws SQLException
	{
		return _cs.getTimestamp(parameterName, cal);
	}

	/**
	 * 以 java.sql.Timestamp 对象检索 CallableStatement 对象中指定索引的 JDBC TIMESTAMP 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @param cal 创建 Timestamp 对象所使用的 java.util.Calendar 对象
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Timestamp 对象或返回 null
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public Timestamp getTimestamp(int parameterIndex, Calendar cal) throws SQLException
	{
		return _cs.getTimestamp(parameterIndex, cal);
	}

	/**
	 * 以 java.sql.Timestamp 对象检索 CallableStatement 对象中指定索引的 JDBC TIMESTAMP 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Timestamp 对象或返回 null
	 * 
	 */
	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		return _cs.getTimestamp(parameterIndex);
	}

	/**
	 * 以 java.sql.Blob 对象检索 CallableStatement 对象中指定的 JDBC BLOB 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Blob 对象或返回 null
	 */
	public Blob getBlob(int parameterIndex) throws SQLException
	{
		return _cs.getBlob(parameterIndex);
	}

	/**
	 * 以 java.sql.Blob 检索 CallableStatement 中指定参数的 JDBC BLOB 参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Blob 对象或返回 null
	 */
	public Blob getBlob(String parameterName) throws SQLException
	{
		return _cs.getBlob(parameterName);
	}

	/**
	 * 以 java.sql.Clob 对象检索 CallableStatement 对象中指定的 JDBC CLOB 参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Clob 对象或返回 null
	 */
	public Clob getClob(String parameterName) throws SQLException
	{
		return _cs.getClob(parameterName);
	}

	/**
	 * 以 java.sql.Clob 对象检索 CallableStatement 对象中指定索引的 JDBC CLOB 参数值
	 *
	 * @param parameterIndex 要获取的参数指数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 结果为设置为 SQL NULL 时返回 java.sql.Clob 对象或返回 null
	 */
	public Clob getClob(int parameterIndex) throws SQLException
	{
		return _cs.getClob(parameterIndex);
	}

	/**
	 * 以 java.sql.Array 对象检索指定索引的 SQL ARRAY 参数值
	 *
	 * @param parameterIndex 第一个参数是 1、第二个是 2，...
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 用 Java 语言表示的 java.sql.Array 对象的数组类型值
	 */
	public Array getArray(int parameterIndex) throws SQLException
	{
		return _cs.getArray(parameterIndex);
	}

	/**
	 * 以 java.sql.Array 对象检索指定参数的 SQL ARRAY 参数值
	 *
	 * @param parameterName 要获取的参数名称
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 *
	 * @return 表示 SQL ARRAY 值的 java.sql.Array 对象
	 */
	public Array getArray(String parameterName) throws SQLException
	{
		return _cs.getArray(parameterName);
	}

	/**
	 * 设置指定参数名称为空
	 *
	 * @param parameterName 设置为 SQL NULL 参数的名称
	 *
	 * @param sqlType 一个已由 java.sql.Types 定义的 SQL 类型代码
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 */
	public void setNull(String parameterName, int sqlType) throws SQLException
	{
		_cs.setNull(parameterName, sqlType);
	}

	/**
	 * 设置指定参数名称为空
	 *
	 * @param parameterName 设置为 SQL NULL 的参数的名称
	 *
	 * @param sqlType 一个已由 java.sql.Types 定义的 SQL 类型代码
	 *
	 * @param typeName 当使用数据库中已命名的类型时，这是将其作为参数使用时所必需的，当其指定短缺时可选。
	 * 
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 * 
	 */
	public void setNull(String parameterName, int sqlType, String typeName) throws SQLException
	{
		_cs.setNull(parameterName, sqlType, typeName);
	}

	/**
	 * 将指定参数名称设置为给定的 String 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setString(String parameterName, String x) throws SQLException
	{
		_cs.setString(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的 byte 数组
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setBytes(String parameterName, byte[] x) throws SQLException
	{
		_cs.setBytes(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的 java.sql.Date 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setDate(String parameterName, Date x) throws SQLException
	{
		_cs.setDate(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的 java.sql.Timestamp 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setTimestamp(String parameterName, Timestamp x) throws SQLException
	{
		_cs.setTimestamp(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的 java.sql.Timestamp 值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @param cal 用来创建 timestamp 的 java.util.Calendar 对象
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setTimestamp(String parameterName, Timestamp x, Calendar cal) throws SQLException
	{
		_cs.setTimestamp(parameterName, x, cal);
	}

	/**
	 * 将指定参数名称设置为给定的 ASCII 输入流
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 输入流
	 *
	 * @param length 流的字节数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setAsciiStream(String parameterName, InputStream x, int length) throws SQLException
	{
		// The stream is read as needed until length bytes have been consumed, so it must stay open
		// until the statement executes.
		_cs.setAsciiStream(parameterName, x, length);
	}

	/**
	 * 将指定参数名称设置为给定的二进制输入流
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 输入流
	 *
	 * @param length 流的字节数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setBinaryStream(String parameterName, InputStream x, int length) throws SQLException
	{
		_cs.setBinaryStream(parameterName, x, length);
	}

	/**
	 * 使用给定对象设置指定参数名称的值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @param targetSqlType 发送到数据库的 SQL 类型
	 *
	 * @param scale 小数点后的位数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setObject(String parameterName, Object x, int targetSqlType, int scale) throws SQLException
	{
		// scale applies only to DECIMAL and NUMERIC targets; other target types ignore it.
		_cs.setObject(parameterName, x, targetSqlType, scale);
	}

	/**
	 * 使用给定对象设置指定参数名称的值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @param targetSqlType 发送到数据库的 SQL 类型
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setObject(String parameterName, Object x, int targetSqlType) throws SQLException
	{
		_cs.setObject(parameterName, x, targetSqlType);
	}

	/**
	 * 使用给定对象设置指定参数名称的值
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param x 参数值
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setObject(String parameterName, Object x) throws SQLException
	{
		// The SQL type is inferred from the Java class of x.
		_cs.setObject(parameterName, x);
	}

	/**
	 * 将指定参数名称设置为给定的字符流
	 *
	 * @param parameterName 参数的名称
	 *
	 * @param reader 字符流
	 *
	 * @param length 流的字符数
	 *
	 * @throws SQLException 如果发生数据库访问错误或此方法在关闭的 CallableStatement 上被调用
	 */
	public void setCharacterStream(String parameterName, Reader reader, int length) throws SQLException
	{
		// length counts characters, not bytes. The reader must stay open until execution.
		_cs.setCharacterStream(parameterName, reader, length);
	}

	//************************java.sql.PreparedStatement
	public ResultSet executeQuery() throws SQLException
	{
		// The ResultSet comes straight from the driver and is not wrapped, so calls made through
		// it go past this wrapper.
		return _cs.executeQuery();
	}

	public int executeUpdate() throws SQLException
	{
		return _cs.executeUpdate();
	}

	public void setNull(int parameterIndex, int sqlType) throws SQLException
	{
		// Parameter indexes start at 1, as in all the index-based setters below.
		_cs.setNull(parameterIndex, sqlType);
	}

	public void setNull(int parameterIndex, int sqlType, String typeName) throws SQLException
	{
		// typeName is needed for user-defined and REF types; other types ignore it.
		_cs.setNull(parameterIndex, sqlType, typeName);
	}

	public void setBoolean(int parameterIndex, boolean x) throws SQLException
	{
		_cs.setBoolean(parameterIndex, x);
	}

	public void setByte(int parameterIndex, byte x) throws SQLException
	{
		_cs.setByte(parameterIndex, x);
	}

	public void setShort(int parameterIndex, short x) throws SQLException
	{
		_cs.setShort(parameterIndex, x);
	}

	public void setInt(int parameterIndex, int x) throws SQLException
	{
		_cs.setInt(parameterIndex, x);
	}

	public void setLong(int parameterIndex, long x) throws SQLException
	{
		_cs.setLong(parameterIndex, x);
	}

	public void setFloat(int parameterIndex, float x) throws SQLException
	{
		_cs.setFloat(parameterIndex, x);
	}

	public void setDouble(int parameterIndex, double x) throws SQLException
	{
		_cs.setDouble(parameterIndex, x);
	}

	public void setURL(int parameterIndex, URL x) throws SQLException
	{
		_cs.setURL(parameterIndex, x);
	}

	public void setBigDecimal(int parameterIndex, BigDecimal x) throws SQLException
	{
		_cs.setBigDecimal(parameterIndex, x);
	}

	public void setString(int parameterIndex, String x) throws SQLException
	{
		_cs.setString(parameterIndex, x);
	}

	public void setBytes(int parameterIndex, byte[] x) throws SQLException
	{
		_cs.setBytes(parameterIndex, x);
	}

	public void setDate(int parameterIndex, Date x, Calendar cal) throws SQLException
	{
		_cs.setDate(parameterIndex, x, cal);
	}

	public void setDate(int parameterIndex, Date x) throws SQLException
	{
		_cs.setDate(parameterIndex, x);
	}

	public void setTime(int parameterIndex, Time x, Calendar cal) throws SQLException
	{
		_cs.setTime(parameterIndex, x, cal);
	}

	public void setTime(int parameterIndex, Time x) throws SQLException
	{
		_cs.setTime(parameterIndex, x);
	}

	public void setTimestamp(int parameterIndex, Timestamp x, Calendar cal) throws SQLException
	{
		_cs.setTimestamp(parameterIndex, x, cal);
	}

	public void setTimestamp(int parameterIndex, Timestamp x) throws SQLException
	{
		_cs.setTimestamp(parameterIndex, x);
	}

	public void setAsciiStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		_cs.setAsciiStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		_cs.setBinaryStream(parameterIndex, x, length);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType) throws SQLException
	{
		_cs.setObject(parameterIndex, x, targetSqlType);
	}

	public void setObject(int parameterIndex, Object x, int targetSqlType, int scaleOrLength) throws SQLException
	{
		// scaleOrLength is the digits after the decimal point for DECIMAL or NUMERIC, or the
		// length for stream and reader values.
		_cs.setObject(parameterIndex, x, targetSqlType, scaleOrLength);
	}

	public void setObject(int parameterIndex, Object x) throws SQLException
	{
		_cs.setObject(parameterIndex, x);
	}

	public void setCharacterStream(int parameterIndex, Reader reader, int length) throws SQLException
	{
		_cs.setCharacterStream(parameterIndex, reader, length);
	}

	public void setUnicodeStream(int parameterIndex, InputStream x, int length) throws SQLException
	{
		// setUnicodeStream is deprecated in JDBC; setCharacterStream is its replacement.
		_cs.setUnicodeStream(parameterIndex, x, length);
	}

	public boolean execute() throws SQLException
	{
		// true means the first result is a ResultSet; false means it is an update count, read
		// through getUpdateCount.
		return _cs.execute();
	}

	/**
	 * Adds the current parameter values as one batch entry. The values stay set afterwards, so
	 * overwrite them or call clearParameters before the next entry.
	 */
	public void addBatch() throws SQLException
	{
		_cs.addBatch();
	}

	public void setRef(int parameterIndex, Ref x) throws SQLException
	{
		_cs.setRef(parameterIndex, x);
	}

	public void setBlob(int parameterIndex, Blob x) throws SQLException
	{
		_cs.setBlob(parameterIndex, x);
	}

	public void setClob(int parameterIndex, Clob x) throws SQLException
	{
		_cs.setClob(parameterIndex, x);
	}

	public void setArray(int parameterIndex, Array x) throws SQLException
	{
		_cs.setArray(parameterIndex, x);
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		// May return null when the driver cannot describe the result before execution.
		return _cs.getMetaData();
	}

	public ParameterMetaData getParameterMetaData() throws SQLException
	{
		return _cs.getParameterMetaData();
	}

	public void clearParameters() throws SQLException
	{
		// Set values otherwise persist across executions, so call this when reusing the statement
		// with a different set of parameters.
		_cs.clearParameters();
	}

	//*************************java.sql.Statement
	public void setEscapeProcessing(boolean enable) throws SQLException
	{
		// The SQL was already parsed when the call was prepared, so this setting does not affect
		// the prepared text.
		_cs.setEscapeProcessing(enable);
	}

	public void setQueryTimeout(int seconds) throws SQLException
	{
		// The value is in seconds and 0 means no limit. For example, 30 lets a call run up to 30
		// seconds before the driver aborts it.
		_cs.setQueryTimeout(seconds);
	}

	public int getQueryTimeout() throws SQLException
	{
		// 0 means no timeout is set.
		return _cs.getQueryTimeout();
	}

	public void cancel() throws SQLException
	{
		// May be called from another thread to stop an execute that is still running.
		_cs.cancel();
	}

	public void setCursorName(String name) throws SQLException
	{
		_cs.setCursorName(name);
	}

	public ResultSet executeQuery(String sql) throws SQLException
	{
		// JDBC states that the forms taking an SQL string cannot be called on a PreparedStatement
		// or CallableStatement. The wrapper passes them on and the driver decides the outcome.
		return _cs.executeQuery(sql);
	}

	public boolean execute(String sql) throws SQLException
	{
		return _cs.execute(sql);
	}

	public int executeUpdate(String sql) throws SQLException
	{
		return _cs.executeUpdate(sql);
	}

	public int getMaxFieldSize() throws SQLException
	{
		return _cs.getMaxFieldSize();
	}

	public void setMaxFieldSize(int max) throws SQLException
	{
		// The limit is in bytes for character and binary columns, and 0 means no limit.
		_cs.setMaxFieldSize(max);
	}

	public int getMaxRows() throws SQLException
	{
		return _cs.getMaxRows();
	}

	public void setMaxRows(int max) throws SQLException
	{
		// 0 means no row limit; rows beyond max are silently dropped.
		_cs.setMaxRows(max);
	}

	public ResultSet getResultSet() throws SQLException
	{
		// null when the current result is an update count or there are no more results.
		return _cs.getResultSet();
	}

	public int getUpdateCount() throws SQLException
	{
		// -1 means the current result is a ResultSet or there are no more results.
		return _cs.getUpdateCount();
	}

	public boolean getMoreResults() throws SQLException
	{
		// Moves to the next result and closes any ResultSet from the current one.
		return _cs.getMoreResults();

	}

	public void setFetchDirection(int direction) throws SQLException
	{
		// Also only a hint; takes ResultSet.FETCH_FORWARD, FETCH_REVERSE or FETCH_UNKNOWN.
		_cs.setFetchDirection(direction);

	}

	public int getFetchDirection() throws SQLException
	{
		return _cs.getFetchDirection();

	}

	public void setFetchSize(int rows) throws SQLException
	{
		// This is only a hint to the driver, and 0 lets the driver choose.
		_cs.setFetchSize(rows);

	}

	public int getFetchSize() throws SQLException
	{
		return _cs.getFetchSize();

	}

	public int getResultSetConcurrency() throws SQLException
	{
		return _cs.getResultSetConcurrency();

	}

	public int getResultSetType() throws SQLException
	{
		return _cs.getResultSetType();
	}

	public void addBatch(String sql) throws SQLException
	{
		// Like the SQL-string execute forms, this is stated by JDBC as not callable on a prepared
		// statement. The outcome is left to the driver.
		_cs.addBatch(sql);
	}

	public void clearBatch() throws SQLException
	{
		_cs.clearBatch();
	}

	public int[] executeBatch() throws SQLException
	{
		// Returns one update count per batch entry, in the order the entries were added.
		// Statement.SUCCESS_NO_INFO or EXECUTE_FAILED may appear in place of a count.
		return _cs.executeBatch();
	}

	public Connection getConnection() throws SQLException
	{
		// Returns the driver's own Connection taken from _cs, not the MelneTixConnection that
		// created this statement.
		return _cs.getConnection();
	}

	public SQLWarning getWarnings() throws SQLException
	{
		// Returns only warnings raised on this statement. They accumulate until clearWarnings is
		// called or the statement is executed again.
		return _cs.getWarnings();
	}

	public void clearWarnings() throws SQLException
	{
		_cs.clearWarnings();
	}

	public void close() throws SQLException
	{
		// Closes the driver statement; the wrapper holds no resources of its own.
		_cs.close();
	}

	public boolean getMoreResults(int current) throws SQLException
	{
		// current takes Statement.CLOSE_CURRENT_RESULT, KEEP_CURRENT_RESULT or CLOSE_ALL_RESULTS.
		return _cs.getMoreResults(current);
	}

	public ResultSet getGeneratedKeys() throws SQLException
	{
		// Returns an empty ResultSet if the statement produced no generated keys.
		return _cs.getGeneratedKeys();
	}

	public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
	{
		return _cs.executeUpdate(sql, autoGeneratedKeys);
	}

	public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
	{
		return _cs.executeUpdate(sql, columnIndexes);
	}

	public int executeUpdate(String sql, String[] columnNames) throws SQLException
	{
		return _cs.executeUpdate(sql, columnNames);
	}

	public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
	{
		return _cs.execute(sql, autoGeneratedKeys);
	}

	public boolean execute(String sql, int[] columnIndexes) throws SQLException
	{
		return _cs.execute(sql, columnIndexes);
	}

	public boolean execute(String sql, String[] columnNames) throws SQLException
	{
		return _cs.execute(sql, columnNames);
	}

	public int getResultSetHoldability() throws SQLException
	{
		// Returns ResultSet.HOLD_CURSORS_OVER_COMMIT or CLOSE_CURSORS_AT_COMMIT.
		return _cs.getResultSetHoldability();
	}

	public void closeOnCompletion() throws SQLException
	{
		_cs.closeOnCompletion();
	}

	public java.io.Reader getCharacterStream(String parameterName) throws SQLException
	{
		return _cs.getCharacterStream(parameterName);
	}

	public java.io.Reader getCharacterStream(int parameterIndex) throws SQLException
	{
		return _cs.getCharacterStream(parameterIndex);
	}

	public java.io.Reader getNCharacterStream(String parameterName) throws SQLException
	{
		return _cs.getNCharacterStream(parameterName);
	}

	public java.io.Reader getNCharacterStream(int parameterIndex) throws SQLException
	{
		return _cs.getNCharacterStream(parameterIndex);
	}

	public java.sql.NClob getNClob(String parameterName) throws SQLException
	{
		return _cs.getNClob(parameterName);
	}

	public java.sql.NClob getNClob(int parameterIndex) throws SQLException
	{
		return _cs.getNClob(parameterIndex);
	}

	public String getNString(String parameterName) throws SQLException
	{
		return _cs.getNString(parameterName);
	}

	public String getNString(int parameterIndex) throws SQLException
	{
		return _cs.getNString(parameterIndex);
	}

	public <T> T getObject(String parameterName, Class<T> type) throws SQLException
	{
		return _cs.getObject(parameterName, type);
	}

	public <T> T getObject(int parameterIndex, Class<T> type) throws SQLException
	{
		return _cs.getObject(parameterIndex, type);
	}

	public java.sql.RowId getRowId(String parameterName) throws SQLException
	{
		return _cs.getRowId(parameterName);
	}

	public java.sql.RowId getRowId(int parameterIndex) throws SQLException
	{
		return _cs.getRowId(parameterIndex);
	}

	public java.sql.SQLXML getSQLXML(String parameterName) throws SQLException
	{
		return _cs.getSQLXML(parameterName);
	}

	public java.sql.SQLXML getSQLXML(int parameterIndex) throws SQLException
	{
		return _cs.getSQLXML(parameterIndex);
	}

	public boolean isCloseOnCompletion() throws SQLException
	{
		return _cs.isCloseOnCompletion();
	}

	public boolean isClosed() throws SQLException
	{
		return _cs.isClosed();
	}

	public boolean isPoolable() throws SQLException
	{
		return _cs.isPoolable();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		return _cs.isWrapperFor(iface);
	}

	public void setAsciiStream(String parameterName, java.io.InputStream x, long length) throws SQLException
	{
		_cs.setAsciiStream(parameterName, x, length);
	}

	public void setAsciiStream(String parameterName, java.io.InputStream x) throws SQLException
	{
		_cs.setAsciiStream(parameterName, x);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
	{
		_cs.setAsciiStream(parameterIndex, x, length);
	}

	public void setAsciiStream(int parameterIndex, java.io.InputStream x) throws SQLException
	{
		_cs.setAsciiStream(parameterIndex, x);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x, long length) throws SQLException
	{
		_cs.setBinaryStream(parameterName, x, length);
	}

	public void setBinaryStream(String parameterName, java.io.InputStream x) throws SQLException
	{
		_cs.setBinaryStream(parameterName, x);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x, long length) throws SQLException
	{
		_cs.setBinaryStream(parameterIndex, x, length);
	}

	public void setBinaryStream(int parameterIndex, java.io.InputStream x) throws SQLException
	{
		_cs.setBinaryStream(parameterIndex, x);
	}

	public void setBlob(String parameterName, java.io.InputStream inputStream, long length) throws SQLException
	{
		_cs.setBlob(parameterName, inputStream, length);
	}

	public void setBlob(String parameterName, java.io.InputStream inputStream) throws SQLException
	{
		_cs.setBlob(parameterName, inputStream);
	}

	public void setBlob(String parameterName, java.sql.Blob x) throws SQLException
	{
		_cs.setBlob(parameterName, x);
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream, long length) throws SQLException
	{
		_cs.setBlob(parameterIndex, inputStream, length);
	}

	public void setBlob(int parameterIndex, java.io.InputStream inputStream) throws SQLException
	{
		_cs.setBlob(parameterIndex, inputStream);
	}

	public void setCharacterStream(String parameterName, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setCharacterStream(parameterName, reader, length);
	}

	public void setCharacterStream(String parameterName, java.io.Reader reader) throws SQLException
	{
		_cs.setCharacterStream(parameterName, reader);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setCharacterStream(parameterIndex, reader, length);
	}

	public void setCharacterStream(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		_cs.setCharacterStream(parameterIndex, reader);
	}

	public void setClob(String parameterName, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setClob(parameterName, reader, length);
	}

	public void setClob(String parameterName, java.io.Reader reader) throws SQLException
	{
		_cs.setClob(parameterName, reader);
	}

	public void setClob(String parameterName, java.sql.Clob x) throws SQLException
	{
		_cs.setClob(parameterName, x);
	}

	public void setClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setClob(parameterIndex, reader, length);
	}

	public void setClob(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		_cs.setClob(parameterIndex, reader);
	}

	public void setNCharacterStream(String parameterName, java.io.Reader value, long length) throws SQLException
	{
		_cs.setNCharacterStream(parameterName, value, length);
	}

	public void setNCharacterStream(String parameterName, java.io.Reader value) throws SQLException
	{
		_cs.setNCharacterStream(parameterName, value);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value, long length) throws SQLException
	{
		_cs.setNCharacterStream(parameterIndex, value, length);
	}

	public void setNCharacterStream(int parameterIndex, java.io.Reader value) throws SQLException
	{
		_cs.setNCharacterStream(parameterIndex, value);
	}

	public void setNClob(String parameterName, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setNClob(parameterName, reader, length);
	}

	public void setNClob(String parameterName, java.io.Reader reader) throws SQLException
	{
		_cs.setNClob(parameterName, reader);
	}

	public void setNClob(String parameterName, java.sql.NClob value) throws SQLException
	{
		_cs.setNClob(parameterName, value);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader, long length) throws SQLException
	{
		_cs.setNClob(parameterIndex, reader, length);
	}

	public void setNClob(int parameterIndex, java.io.Reader reader) throws SQLException
	{
		_cs.setNClob(parameterIndex, reader);
	}

	public void setNClob(int parameterIndex, java.sql.NClob value) throws SQLException
	{
		_cs.setNClob(parameterIndex, value);
	}

	public void setNString(String parameterName, String value) throws SQLException
	{
		_cs.setNString(parameterName, value);
	}

	public void setNString(int parameterIndex, String value) throws SQLException
	{
		_cs.setNString(parameterIndex, value);
	}

	public void setPoolable(boolean poolable) throws SQLException
	{
		_cs.setPoolable(poolable);
	}

	public void setRowId(String parameterName, java.sql.RowId x) throws SQLException
	{
		_cs.setRowId(parameterName, x);
	}

	public void setRowId(int parameterIndex, java.sql.RowId x) throws SQLException
	{
		_cs.setRowId(parameterIndex, x);
	}

	public void setSQLXML(String parameterName, java.sql.SQLXML xmlObject) throws SQLException
	{
		_cs.setSQLXML(parameterName, xmlObject);
	}

	public void setSQLXML(int parameterIndex, java.sql.SQLXML xmlObject) throws SQLException
	{
		_cs.setSQLXML(parameterIndex, xmlObject);
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		return _cs.unwrap(iface);
	}
}
