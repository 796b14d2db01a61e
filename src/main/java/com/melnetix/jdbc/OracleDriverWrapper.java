package com.melnetix.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * 标准Oracle数据库驱动，提供应用对Oracle驱动的无移植访问。
 *
 */
public class OracleDriverWrapper implements Driver
{
	/**
	 * oracle驱动
	 */
	private Driver _driver;

	/**
	 * jdbc构造
	 */
	public OracleDriverWrapper()
	{

	}

	/**
	 * 检测是否为正确数据库URL
	 * @param url 数据库URL
	 * @return true 表示正确
	 */
	public boolean acceptsURL(String url)
	{
		if (url == null)
		{
			return false;
		}
		// This is a prefix match only. Any URL that starts with ORACLE_URL is accepted, whatever
		// follows.
		if (url.startsWith(DriverInfo.ORACLE_URL))
		{
			return true;
		}
		return false;
	}

	/**
	 * 连接数据库
	 * @param url 数据库URL
	 * @param properties 驱动所需要的参数
	 * @return 数据库连接，如果返回null，表示URL不对。
	 * @throws SQLException
	 */
	public synchronized Connection connect(String url, Properties properties) throws SQLException
	{
		// Returning null rather than throwing tells DriverManager that this driver does not handle
		// the URL, so it can try the next registered driver.
		if (!acceptsURL(url))
		{
			return null;
		}
		// The real driver is loaded on first use. The method is synchronized, so
		// concurrent first calls cannot create two driver instances.
		Connection conn = loadDriver().connect(url, properties);
		if (conn == null)
		{
			return null;
		}
		// Every connection handed out is wrapped in MelneTixConnection.
		return new MelneTixConnection(conn);
	}

	/**
	 * 驱动主版本。
	 * @return int 主版本
	 */
	public int getMajorVersion()
	{
		// The pass-through methods load the real driver on demand if connect has not loaded it yet.
		return loadedDriver().getMajorVersion();
	}

	/**
	 * 驱动次版本。
	 * @return int 次版本
	 */
	public int getMinorVersion()
	{
		return loadedDriver().getMinorVersion();
	}

	/**
	 * 获取驱动参数描述
	 * @param url 数据库URL
	 * @param properties 驱动所需要的参数
	 * @return 驱动参数描述
	 * @throws SQLException
	 */
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties properties) throws java.sql.SQLException
	{
		return loadDriver().getPropertyInfo(url, properties);
	}

	private synchronized Driver loadDriver() throws SQLException
	{
		if (_driver == null)
		{
			try
			{
				_driver = (Driver) Class.forName(DriverInfo.ORACLE_DRIVER).newInstance();
			} catch (Exception ex)
			{
				throw new SQLException(ex.getMessage());
			}
		}
		return _driver;
	}

	/**
	 * loadDriver for the pass-through methods that cannot throw SQLException.
	 */
	private Driver loadedDriver()
	{
		try
		{
			return loadDriver();
		} catch (SQLException ex)
		{
			throw new IllegalStateException(ex.getMessage(), ex);
		}
	}

	/**
	 * 是否符合jdbc规范
	 * @return true表示符合
	 */
	public boolean jdbcCompliant()
	{
		return loadedDriver().jdbcCompliant();
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
	{
		return loadedDriver().getParentLogger();
	}
}
