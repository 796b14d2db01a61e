/*
 * Maps each supported Java type, primitive and wrapper alike, to a JDBC type code, a column type
 * and a wrapper class through a static table. An instance adds the deployment's dependent value
 * classes, which take the byte[] entry and so are stored serialized. The static methods choose a
 * parameter setter by JDBC type and turn column values read back into the field's type.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps the Java type of a CMP field to its JDBC type, the column type of CREATE TABLE, the setter
 * of its parameters and the reading of its column. Dependent value classes are stored serialized.
 */
public class JDBCTypeFactory {

	/** Java type to { JDBC type, SQL type }. */
	private static final Map TYPES = new HashMap();

	/**
	 * The same entry goes under the primitive and its wrapper, so int and Integer look up alike;
	 * index 2 is the class coerce converts to.
	 */
	private static void type(Class c, Class wrapper, int jdbcType, String sqlType) {
		Object[] t = new Object[] { Integer.valueOf(jdbcType), sqlType, wrapper };
		TYPES.put(c, t);
		TYPES.put(wrapper, t);
	}

	static {
		type(int.class, Integer.class, Types.INTEGER, "INTEGER");
		type(long.class, Long.class, Types.BIGINT, "BIGINT");
		type(short.class, Short.class, Types.SMALLINT, "SMALLINT");
		type(byte.class, Byte.class, Types.TINYINT, "TINYINT");
		type(double.class, Double.class, Types.DOUBLE, "DOUBLE");
		type(float.class, Float.class, Types.REAL, "REAL");
		type(boolean.class, Boolean.class, Types.BOOLEAN, "BOOLEAN");
		type(char.class, Character.class, Types.CHAR, "CHAR(1)");
		type(String.class, String.class, Types.VARCHAR, "VARCHAR(256)");
		type(BigDecimal.class, BigDecimal.class, Types.DECIMAL, "DECIMAL(20,4)");
		type(java.util.Date.class, java.util.Date.class, Types.TIMESTAMP, "TIMESTAMP");
		type(java.sql.Timestamp.class, java.sql.Timestamp.class, Types.TIMESTAMP, "TIMESTAMP");
		type(java.sql.Date.class, java.sql.Date.class, Types.DATE, "DATE");
		type(java.sql.Time.class, java.sql.Time.class, Types.TIME, "TIME");
		type(byte[].class, byte[].class, Types.VARBINARY, "VARBINARY(16000)");
	}

	/**
	 * Used only in the error text of lookup.
	 */
	private String typeMapping;
	private List valueClasses;

	public JDBCTypeFactory(String typeMapping, List valueClasses) {
		this.typeMapping = typeMapping;
		this.valueClasses = valueClasses;
	}

	private Object[] lookup(Class type) throws DeploymentDescException {
		Object[] t = (Object[]) TYPES.get(type);
		// Value classes are matched by class name and take the byte[] entry, so their column is
		// VARBINARY(16000).
		if (t == null && valueClasses.contains(type.getName()))
			t = (Object[]) TYPES.get(byte[].class);
		if (t == null)
			throw new DeploymentDescException("No JDBC type for " + type.getName() + " in type mapping " + typeMapping
					+ ", nor is it a dependent value class");
		return t;
	}

	public int getJDBCType(Class type) throws DeploymentDescException {
		return ((Integer) lookup(type)[0]).intValue();
	}

	public String getSQLType(Class type) throws DeploymentDescException {
		return (String) lookup(type)[1];
	}

	/**
	 * Chooses by JDBC type alone: VARBINARY gets the binary setter, DECIMAL and NUMERIC share the
	 * numeric one, and any other type the object setter.
	 */
	public static JDBCParameterSetter getParameterSetter(int jdbcType) {
		switch (jdbcType) {
		case Types.VARBINARY:
			return JDBCParameterSetter.BINARY;
		case Types.DECIMAL:
		case Types.NUMERIC:
			return JDBCParameterSetter.NUMERIC;
		default:
			return JDBCParameterSetter.OBJECT;
		}
	}

	/** The value of a primitive type's field before any is set, else null. */
	public static Object getDefaultValue(Class type) {
		if (!type.isPrimitive())
			return null;
		if (type == boolean.class)
			return Boolean.FALSE;
		if (type == char.class)
			return Character.valueOf('\0');
		// Zero converted to the primitive's wrapper, e.g. long gives Long 0 and double gives
		// Double 0.0.
		return coerce(Integer.valueOf(0), type);
	}

	/** The column index of rs as a value of type. */
	public static Object readResult(ResultSet rs, int index, Class type, int jdbcType) throws SQLException {
		// VARBINARY columns are deserialized unless the field is byte[]; a null column gives null.
		if (jdbcType == Types.VARBINARY)
			return JDBCUtil.convertToObject(rs.getBytes(index), type);
		Object v = rs.getObject(index);
		// SQL NULL gives the primitive default, so an int field reads Integer 0 while a String
		// field reads null.
		return v == null ? getDefaultValue(type) : coerce(v, type);
	}

	private static Object coerce(Object v, Class type) {
		Object[] t = (Object[]) TYPES.get(type);
		Class c = t == null ? type : (Class) t[2];
		// A value of the target class is kept, except that for java.util.Date only that exact
		// class passes; a Timestamp read for a Date field is copied into a plain java.util.Date
		// below.
		if (c.isInstance(v) && (c != java.util.Date.class || v.getClass() == java.util.Date.class))
			return v;
		// Numbers convert through Number's methods, so a BigDecimal 12.7 read for an int field
		// becomes 12; a BigDecimal is built from toString, so Double 0.1 gives 0.1.
		if (v instanceof Number) {
			Number n = (Number) v;
			if (c == Integer.class)
				return Integer.valueOf(n.intValue());
			if (c == Long.class)
				return Long.valueOf(n.longValue());
			if (c == Short.class)
				return Short.valueOf(n.shortValue());
			if (c == Byte.class)
				return Byte.valueOf(n.byteValue());
			if (c == Double.class)
				return Double.valueOf(n.doubleValue());
			if (c == Float.class)
				return Float.valueOf(n.floatValue());
			if (c == BigDecimal.class)
				return new BigDecimal(n.toString());
		}
		// A char field takes the first character of a String; an empty String falls through and is
		// returned unchanged.
		if (c == Character.class && v instanceof String && ((String) v).length() > 0)
			return Character.valueOf(((String) v).charAt(0));
		if (c == java.util.Date.class && v instanceof java.util.Date)
			return new java.util.Date(((java.util.Date) v).getTime());
		return v;
	}
}
