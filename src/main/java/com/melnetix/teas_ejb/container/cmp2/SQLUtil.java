package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCFieldBridge;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

/**
 * SQL text helpers of the CMP 2.x commands.
 */
public class SQLUtil {

	/** "c1, c2, ..." for the columns of fields. */
	public static String getColumnNamesClause(JDBCFieldBridge[] fields) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				buf.append(", ");
			buf.append(fields[i].getColumnName());
		}
		return buf.toString();
	}

	/** "c1=? AND c2=? ..." for the columns of fields. */
	public static String getWhereClause(JDBCFieldBridge[] fields) {
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < fields.length; i++) {
			if (i > 0)
				buf.append(" AND ");
			buf.append(fields[i].getColumnName()).append("=?");
		}
		return buf.toString();
	}

	/**
	 * Whether the table exists in the database of ds. The name is looked up upper-cased, as the
	 * database keeps unquoted names. A failing lookup gives false, so the caller tries to create it.
	 */
	public static boolean tableExists(String tableName, DataSource ds) {
		Connection c = null;
		ResultSet rs = null;
		try {
			c = ds.getConnection();
			rs = c.getMetaData().getTables(null, null, tableName.toUpperCase(), null);
			return rs.next();
		} catch (SQLException e) {
			return false;
		} finally {
			JDBCUtil.safeClose(rs);
			JDBCUtil.safeClose(c);
		}
	}
}
