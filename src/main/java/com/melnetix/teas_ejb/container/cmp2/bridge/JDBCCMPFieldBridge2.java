package com.melnetix.teas_ejb.container.cmp2.bridge;

import com.melnetix.teas_ejb.container.cmp2.CMPPersistenceStoreManager;
import com.melnetix.teas_ejb.container.cmp2.JDBCTypeFactory;
import com.melnetix.teas_ejb.container.cmp2.PersistentContext;
import com.melnetix.teas_ejb.container.JEntityContext;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * A cmp-field of a CMP 2.x entity: its column, its place in the entity's row, and the access the
 * derived bean class's accessors go through.
 */
public class JDBCCMPFieldBridge2 implements JDBCFieldBridge {

	private CMPPersistenceStoreManager manager;
	private String fieldName;
	private String columnName;
	private Class fieldType;
	private int jdbcType;
	private int rowIndex;
	private boolean primaryKeyMember;

	public JDBCCMPFieldBridge2(CMPPersistenceStoreManager manager, String fieldName, String columnName, Class fieldType,
			int rowIndex, boolean primaryKeyMember) throws DeploymentDescException {
		this.manager = manager;
		this.fieldName = fieldName;
		this.columnName = columnName;
		this.fieldType = fieldType;
		this.jdbcType = manager.getJDBCTypeFactory().getJDBCType(fieldType);
		this.rowIndex = rowIndex;
		this.primaryKeyMember = primaryKeyMember;
	}

	public String getFieldName() {
		return fieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public Class getFieldType() {
		return fieldType;
	}

	public int getJDBCType() {
		return jdbcType;
	}

	public boolean isPrimaryKeyMember() {
		return primaryKeyMember;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	public CMPPersistenceStoreManager getManager() {
		return manager;
	}

	/** The field's value in the instance ctx. */
	public Object getValue(JEntityContext ctx) {
		return ((PersistentContext) ctx.getPersistenceContext()).getFieldValue(rowIndex);
	}

	/** Sets the field's value in the instance ctx; a key field also gives the instance its key. */
	public void setValue(JEntityContext ctx, Object value) {
		PersistentContext pctx = (PersistentContext) ctx.getPersistenceContext();
		pctx.setFieldValue(rowIndex, value);
		if (primaryKeyMember) {
			pctx.setPk(value);
			ctx.setId(value);
		}
	}

	/** The column index of rs as the field's value. */
	public Object loadArgumentResults(ResultSet rs, int index) throws SQLException {
		return JDBCTypeFactory.readResult(rs, index, fieldType, jdbcType);
	}

	/** Sets value as the parameter index of ps. */
	public void setArgumentParameters(PreparedStatement ps, int index, Object value) throws SQLException {
		JDBCTypeFactory.getParameterSetter(jdbcType).set(ps, index, jdbcType, value);
	}
}
