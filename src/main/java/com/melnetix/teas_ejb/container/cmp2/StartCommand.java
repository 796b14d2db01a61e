/*
 * Builds and runs a CREATE TABLE statement for the store manager's entity, but only when the
 * datasource reports no table of that name. Each column's SQL type comes from the manager's JDBC
 * type factory, based on that field's Java type. The primary key clause lists the key field
 * columns. Any failure to connect or execute becomes a DeploymentDescException carrying the SQL
 * text.
 */
package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCCMPFieldBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCFieldBridge;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Creates the table of a CMP 2.x entity at deployment when the database has none.
 */
public class StartCommand {

	private CMPPersistenceStoreManager manager;

	public StartCommand(CMPPersistenceStoreManager manager) {
		this.manager = manager;
	}

	public void execute() throws DeploymentDescException {
		JDBCEntityBridge2 entity = manager.getEntityBridge();
		if (SQLUtil.tableExists(entity.getTableName(), entity.getDataSource()))
			return;
		JDBCFieldBridge[] fields = entity.getTableFields();
		StringBuffer sql = new StringBuffer("CREATE TABLE ").append(entity.getTableName()).append(" (");
		// Every column ends with ", " so the PRIMARY KEY clause can follow directly; fields id and
		// name with key id give "CREATE TABLE T (id <type>, name <type>, PRIMARY KEY (id))".
		for (int i = 0; i < fields.length; i++) {
			sql.append(fields[i].getColumnName()).append(' ')
					.append(manager.getJDBCTypeFactory().getSQLType(((JDBCCMPFieldBridge2) fields[i]).getFieldType()))
					.append(", ");
		}
		sql.append("PRIMARY KEY (").append(SQLUtil.getColumnNamesClause(entity.getPrimaryKeyFields())).append("))");
		Connection c = null;
		Statement s = null;
		try {
			c = entity.getDataSource().getConnection();
			s = c.createStatement();
			s.executeUpdate(sql.toString());
		} catch (Exception e) {
			throw new DeploymentDescException("Cannot create the table " + entity.getTableName() + ": " + sql, e);
		} finally {
			JDBCUtil.safeClose(s);
			JDBCUtil.safeClose(c);
		}
	}
}
