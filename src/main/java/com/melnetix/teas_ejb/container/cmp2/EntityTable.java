package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCCMPFieldBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;
import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCFieldBridge;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.ejb.EJBException;
import javax.ejb.NoSuchEntityException;

/**
 * The table of a CMP 2.x entity: the rows read or made so far, by primary key, and the SQL that
 * reads, inserts, updates and deletes them.
 */
public class EntityTable {

	private static final int CREATED = 0;
	private static final int CLEAN = 1;
	private static final int DIRTY = 2;
	private static final int DELETED = 3;
	private static final int GONE = 4;
	private static final int STALE = 5;

	private JDBCEntityBridge2 entity;
	private Schema schema;
	private JDBCCMPFieldBridge2[] fields;
	private JDBCCMPFieldBridge2 pkField;
	private Map rows = new HashMap();
	private String selectSql;

	public EntityTable(JDBCEntityBridge2 entity, Schema schema) {
		this.entity = entity;
		this.schema = schema;
		JDBCFieldBridge[] f = entity.getTableFields();
		fields = new JDBCCMPFieldBridge2[f.length];
		System.arraycopy(f, 0, fields, 0, f.length);
		pkField = (JDBCCMPFieldBridge2) entity.getPrimaryKeyFields()[0];
		selectSql = "SELECT " + SQLUtil.getColumnNamesClause(f) + " FROM " + entity.getTableName() + " WHERE "
				+ SQLUtil.getWhereClause(entity.getPrimaryKeyFields());
	}

	/** A new row, not in the table until its key is set. */
	public Row newRow() {
		return new Row();
	}

	/** The row of the key id: the one known, else (or when a rollback made it stale) read from the database. */
	public synchronized Row loadRow(Object id) {
		Row row = (Row) rows.get(id);
		if (row != null && row.state != DELETED && row.state != STALE)
			return row;
		Connection c = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			c = entity.getDataSource().getConnection();
			ps = c.prepareStatement(selectSql);
			pkField.setArgumentParameters(ps, 1, id);
			rs = ps.executeQuery();
			if (!rs.next())
				throw new NoSuchEntityException("No " + entity.getEntityName() + " with pk=" + id);
			return (Row) rows.get(loadRow(rs));
		} catch (SQLException e) {
			throw new EJBException("Cannot read " + entity.getEntityName() + " pk=" + id, e);
		} finally {
			JDBCUtil.safeClose(rs);
			JDBCUtil.safeClose(ps);
			JDBCUtil.safeClose(c);
		}
	}

	/**
	 * Reads the current row of rs (the table's columns in field order) into the row of its key,
	 * unless that row has changes not yet written, and returns the key.
	 */
	public synchronized Object loadRow(ResultSet rs) {
		try {
			Object[] values = new Object[fields.length];
			for (int i = 0; i < fields.length; i++)
				values[i] = fields[i].loadArgumentResults(rs, i + 1);
			Object pk = values[pkField.getRowIndex()];
			Row row = (Row) rows.get(pk);
			if (row == null) {
				row = new Row();
				row.pk = pk;
				rows.put(pk, row);
			}
			if (row.state == CLEAN || row.state == GONE || row.state == CREATED || row.state == STALE) {
				row.values = values;
				row.state = CLEAN;
			}
			return pk;
		} catch (SQLException e) {
			throw new EJBException("Cannot read a row of " + entity.getTableName(), e);
		}
	}

	/** One row: its field values in field order, which of them changed, and its state. */
	public class Row {
		private Object pk;
		private Object[] values = new Object[fields.length];
		private boolean[] dirty = new boolean[fields.length];
		private int state = CREATED;

		public Object getFieldValue(int i) {
			if (state == STALE)
				loadRow(pk);
			return values[i];
		}

		void initFieldValue(int i, Object value) {
			values[i] = value;
		}

		/** Changes field i; a value equal to the current one is no change. */
		public void setFieldValue(int i, Object value) {
			if (state == STALE)
				loadRow(pk);
			if (value == null ? values[i] == null : value.equals(values[i]))
				return;
			values[i] = value;
			dirty[i] = true;
			if (state == CLEAN)
				state = DIRTY;
			if (state == DIRTY || pk != null)
				register();
		}

		public void setPk(Object pk) {
			synchronized (EntityTable.this) {
				if (this.pk != null && rows.get(this.pk) == this)
					rows.remove(this.pk);
				this.pk = pk;
				rows.put(pk, this);
			}
			register();
		}

		private void register() {
			schema.register(this, entity.getContainer().getTransactionManager());
		}

		/** After a rollback: the values are read again from the table at the next use. */
		void reset() {
			dirty = new boolean[fields.length];
			state = STALE;
		}

		boolean isDirty() {
			return state == CREATED || state == DIRTY || state == DELETED;
		}

		void delete() {
			if (state == CREATED) {
				forget();
				return;
			}
			state = DELETED;
			register();
		}

		/** The row leaves the table and the schema. */
		private void forget() {
			synchronized (EntityTable.this) {
				if (pk != null && rows.get(pk) == this)
					rows.remove(pk);
			}
			schema.unregister(this);
			state = GONE;
		}

		/** Inserts, updates or deletes the row as its state says; a failed insert forgets the row. */
		public void flush() throws SQLException {
			if (!isDirty())
				return;
			Connection c = null;
			PreparedStatement ps = null;
			try {
				c = entity.getDataSource().getConnection();
				if (state == CREATED) {
					StringBuffer q = new StringBuffer();
					for (int i = 0; i < fields.length; i++)
						q.append(i == 0 ? "?" : ", ?");
					ps = c.prepareStatement("INSERT INTO " + entity.getTableName() + " ("
							+ SQLUtil.getColumnNamesClause(fields) + ") VALUES (" + q + ")");
					for (int i = 0; i < fields.length; i++)
						fields[i].setArgumentParameters(ps, i + 1, values[i]);
					try {
						ps.executeUpdate();
					} catch (SQLException e) {
						forget();
						throw e;
					}
				} else if (state == DIRTY) {
					StringBuffer set = new StringBuffer();
					for (int i = 0; i < fields.length; i++) {
						if (dirty[i])
							set.append(set.length() == 0 ? "" : ", ").append(fields[i].getColumnName()).append("=?");
					}
					ps = c.prepareStatement("UPDATE " + entity.getTableName() + " SET " + set + " WHERE "
							+ pkField.getColumnName() + "=?");
					int n = 1;
					for (int i = 0; i < fields.length; i++) {
						if (dirty[i])
							fields[i].setArgumentParameters(ps, n++, values[i]);
					}
					pkField.setArgumentParameters(ps, n, pk);
					ps.executeUpdate();
				} else {
					ps = c.prepareStatement("DELETE FROM " + entity.getTableName() + " WHERE " + pkField.getColumnName() + "=?");
					pkField.setArgumentParameters(ps, 1, pk);
					ps.executeUpdate();
					forget();
					return;
				}
			} finally {
				JDBCUtil.safeClose(ps);
				JDBCUtil.safeClose(c);
			}
			dirty = new boolean[fields.length];
			state = CLEAN;
		}

		public String toString() {
			return entity.getEntityName() + " pk=" + pk;
		}
	}
}
