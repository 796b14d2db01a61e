package com.melnetix.teas_ejb.container.cmp2.ejbql;

import com.melnetix.teas_ejb.container.cmp2.bridge.JDBCEntityBridge2;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The CMP 2.x entities of a module, by EJB name and by abstract schema name, for the EJB-QL
 * compiler.
 */
public class Catalog {

	private Map byEjbName = new HashMap();
	private Map bySchemaName = new HashMap();

	public void addEntity(JDBCEntityBridge2 entity) {
		byEjbName.put(entity.getEntityName(), entity);
		bySchemaName.put(entity.getAbstractSchemaName(), entity);
	}

	public int getEntityCount() {
		return byEjbName.size();
	}

	public Set getEJBNames() {
		return byEjbName.keySet();
	}

	public JDBCEntityBridge2 getEntityByAbstractSchemaName(String name) {
		return (JDBCEntityBridge2) bySchemaName.get(name);
	}
}
