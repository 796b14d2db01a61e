package com.melnetix.teas_ejb.container.cmp2.bridge;

/**
 * A field of a CMP 2.x entity mapped to a column.
 */
public interface JDBCFieldBridge {

	String getFieldName();

	String getColumnName();

	int getJDBCType();

	boolean isPrimaryKeyMember();
}
