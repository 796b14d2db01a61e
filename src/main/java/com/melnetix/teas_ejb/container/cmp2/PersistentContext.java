package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;

import java.sql.SQLException;

/**
 * The persistent state of one CMP 2.x instance: the row of its entity's table it reads and writes.
 */
public class PersistentContext {

	private JDBCEntityBridge2 entity;
	private EntityTable.Row row;

	public PersistentContext(JDBCEntityBridge2 entity, EntityTable.Row row) {
		this.entity = entity;
		this.row = row;
	}

	public Object getFieldValue(int rowIndex) {
		return row.getFieldValue(rowIndex);
	}

	public void setFieldValue(int rowIndex, Object value) {
		row.setFieldValue(rowIndex, value);
	}

	/** Sets an initial value that is not a change to store. */
	public void initFieldValue(int rowIndex, Object value) {
		row.initFieldValue(rowIndex, value);
	}

	public void setPk(Object pk) {
		row.setPk(pk);
	}

	public boolean isDirty() {
		return row.isDirty();
	}

	/** Writes the row now. */
	public void flush() throws SQLException {
		row.flush();
	}

	/** Deletes the row (at the next flush). */
	public void remove() {
		row.delete();
	}
}
