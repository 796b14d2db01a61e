package com.melnetix.teas_ejb.container.cmp2.ejbql;

import com.melnetix.teas_ejb.container.cmp2.JDBCTypeFactory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

/**
 * An aggregate function of an EJB-QL select (COUNT, MAX, MIN, SUM, AVG), read as the query
 * method's return type.
 */
public class SelectFunction {

	private String name;
	private Class returnType;

	public SelectFunction(String name, Class returnType) {
		this.name = name;
		this.returnType = returnType;
	}

	public String getName() {
		return name;
	}

	/** The function's value in the first column of rs; null (no rows) gives 0 for a primitive type. */
	public Object readResult(ResultSet rs) throws SQLException {
		return JDBCTypeFactory.readResult(rs, 1, returnType, Types.OTHER);
	}
}
