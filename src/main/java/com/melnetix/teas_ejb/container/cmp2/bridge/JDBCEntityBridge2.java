package com.melnetix.teas_ejb.container.cmp2.bridge;

import com.melnetix.teas_ejb.container.JEntityContext;
import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.cmp2.CMPPersistenceStoreManager;
import com.melnetix.teas_ejb.container.cmp2.EntityTable;
import com.melnetix.teas_ejb.container.cmp2.JDBCTypeFactory;
import com.melnetix.teas_ejb.container.cmp2.PersistentContext;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPEntityMetaData;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;
import com.melnetix.teas_ejb.deployment.api.EntityCmpDesc;

import java.util.List;

import javax.ejb.RemoveException;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * A CMP 2.x entity mapped to its table: its field bridges, primary key fields, datasource and
 * table of rows.
 */
public class JDBCEntityBridge2 {

	private CMPPersistenceStoreManager manager;
	private CMPEntityMetaData metaData;
	private JDBCCMPFieldBridge2[] tableFields;
	private JDBCCMPFieldBridge2[] primaryKeyFields;
	private DataSource dataSource;
	private EntityTable table;

	public JDBCEntityBridge2(CMPPersistenceStoreManager manager, CMPEntityMetaData metaData) {
		this.manager = manager;
		this.metaData = metaData;
	}

	/** Makes the field bridges and looks up the datasource. */
	public void init() throws Exception {
		List names = metaData.getFieldNames();
		tableFields = new JDBCCMPFieldBridge2[names.size()];
		for (int i = 0; i < tableFields.length; i++) {
			boolean pk = names.get(i).equals(metaData.getPrimKeyField());
			tableFields[i] = new JDBCCMPFieldBridge2(manager, (String) names.get(i),
					(String) metaData.getColumnNames().get(i), (Class) metaData.getFieldTypes().get(i), i, pk);
			if (pk)
				primaryKeyFields = new JDBCCMPFieldBridge2[] { tableFields[i] };
		}
		String name = ((EntityCmpDesc) getContainer().getDeploymentDescriptor()).getDatasourceJndiName();
		if (name == null)
			throw new DeploymentDescException("No jdbc-mapping jndi-name for " + getEntityName());
		dataSource = (DataSource) new InitialContext().lookup(name);
	}

	/** Makes the table of rows, once every entity of the module is known. */
	public void start() {
		table = new EntityTable(this, manager.getSchema());
	}

	/** Relationships (cmr-fields) are not mapped: nothing to resolve. */
	public void resolveRelationships() {
	}

	public JDBCFieldBridge[] getTableFields() {
		return tableFields;
	}

	public JDBCFieldBridge[] getPrimaryKeyFields() {
		return primaryKeyFields;
	}

	/** The cmp-field named name, or null. */
	public JDBCCMPFieldBridge2 getFieldByName(String name) {
		for (int i = 0; i < tableFields.length; i++) {
			if (tableFields[i].getFieldName().equals(name))
				return tableFields[i];
		}
		return null;
	}

	public String getTableName() {
		return metaData.getTableName();
	}

	/** The table name that keys the entity's counter in a sequence table. */
	public String getQualifiedTableName() {
		return metaData.getTableName();
	}

	public String getEntityName() {
		return metaData.getEjbName();
	}

	public String getAbstractSchemaName() {
		return metaData.getAbstractSchemaName();
	}

	public CMPEntityMetaData getMetaData() {
		return metaData;
	}

	public EntityTable getTable() {
		return table;
	}

	public DataSource getDataSource() {
		return dataSource;
	}

	public CMPPersistenceStoreManager getManager() {
		return manager;
	}

	public JEntityFactory getContainer() {
		return manager.getEntityFactory();
	}

	/** Gives the instance a new row of its own. */
	public void initPersistenceContext(JEntityContext ctx) {
		ctx.setPersistenceContext(new PersistentContext(this, table.newRow()));
	}

	/** Sets the fields of the instance's new row to their initial values (0 or false for primitives). */
	public void initInstance(JEntityContext ctx) {
		PersistentContext pctx = (PersistentContext) ctx.getPersistenceContext();
		for (int i = 0; i < tableFields.length; i++)
			pctx.initFieldValue(i, JDBCTypeFactory.getDefaultValue(tableFields[i].getFieldType()));
	}

	public boolean isStoreRequired(JEntityContext ctx) {
		return isModified(ctx);
	}

	/** Whether a field of the instance was changed since it was last written. */
	public boolean isModified(JEntityContext ctx) {
		PersistentContext pctx = (PersistentContext) ctx.getPersistenceContext();
		return pctx != null && pctx.isDirty();
	}

	/** Checks the instance can be removed: it must have its row (cmr-fields, which would cascade, are not mapped). */
	public void remove(JEntityContext ctx) throws RemoveException {
		if (ctx.getPersistenceContext() == null)
			throw new RemoveException("No state for " + getEntityName() + " pk=" + ctx.getId());
	}
}
