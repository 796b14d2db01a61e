package com.melnetix.teas_ejb.container.cmp2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;

/**
 * JDBC helpers of the CMP 2.x commands: quiet closing, serialized values and the coercion of a
 * value to the Java type its JDBC type is set with.
 */
public class JDBCUtil {

	public static void safeClose(Connection c) {
		try {
			if (c != null)
				c.close();
		} catch (SQLException e) {
		}
	}

	public static void safeClose(Statement s) {
		try {
			if (s != null)
				s.close();
		} catch (SQLException e) {
		}
	}

	public static void safeClose(ResultSet rs) {
		try {
			if (rs != null)
				rs.close();
		} catch (SQLException e) {
		}
	}

	/** A byte[] as it is, any other value serialized. */
	public static byte[] convertObjectToByteArray(Object value) throws SQLException {
		if (value instanceof byte[])
			return (byte[]) value;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new SQLException("Cannot serialize " + value.getClass().getName() + ": " + e);
		}
	}

	/** The object serialized in bytes, or bytes itself when type is byte[]. */
	public static Object convertToObject(byte[] bytes, Class type) throws SQLException {
		if (bytes == null || type == byte[].class)
			return bytes;
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)) {
				protected Class resolveClass(java.io.ObjectStreamClass d) throws IOException, ClassNotFoundException {
					return Class.forName(d.getName(), false, Thread.currentThread().getContextClassLoader());
				}
			};
			return in.readObject();
		} catch (Exception e) {
			throw new SQLException("Cannot deserialize a " + type.getName() + ": " + e);
		}
	}

	/**
	 * The value as the type JDBC expects for jdbcType: a Character as a String, a java.util.Date as
	 * a Timestamp, a number as a BigDecimal for DECIMAL and NUMERIC.
	 */
	public static Object coerceToSQLType(int jdbcType, Object value) {
		if (value instanceof Character)
			return value.toString();
		if (jdbcType == Types.TIMESTAMP && value.getClass() == java.util.Date.class)
			return new java.sql.Timestamp(((java.util.Date) value).getTime());
		if ((jdbcType == Types.DECIMAL || jdbcType == Types.NUMERIC) && value instanceof Number
				&& !(value instanceof BigDecimal))
			return new BigDecimal(value.toString());
		return value;
	}
}
