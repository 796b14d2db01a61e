/*
 * CMPApplicationMetaData builds one of these per CMP 2.x entity, passing the ejb-jar entity
 * element and the jdbc-mapping element. The mapping element is null when the vendor descriptor has
 * none, so every mapping value falls back to its default. Field names, column names and Java types
 * are kept as three parallel lists in cmp-field order, and JDBCEntityBridge2 uses that order as
 * each field's row index. Query methods and findByPrimaryKey are resolved by reflection on the
 * bean and home classes; a missing method or primkey-field aborts deployment.
 */
package com.melnetix.teas_ejb.container.cmp2.xml;

import com.melnetix.teas_ejb.deployment.api.BeanDesc;
import com.melnetix.teas_ejb.deployment.api.DeploymentDescException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * The persistence metadata of one CMP 2.x entity: from ejb-jar.xml its cmp-fields, primkey-field,
 * abstract schema and queries; from the vendor jdbc-mapping its table-name, column names
 * (cmp-field-jdbc-mapping), row-locking, type-mapping and entity-command.
 */
public class CMPEntityMetaData {

	private CMPApplicationMetaData application;
	private String ejbName;
	private String abstractSchemaName;
	private String tableName;
	private String primKeyField;
	private String typeMapping;
	private boolean rowLocking;
	private List fieldNames = new ArrayList();
	private List columnNames = new ArrayList();
	private List fieldTypes = new ArrayList();
	private List queries = new ArrayList();
	private Method findByPrimaryKey;
	private CMPEntityCommandMetaData entityCommand;

	CMPEntityMetaData(CMPApplicationMetaData application, BeanDesc bd, Element e, Element mapping)
			throws DeploymentDescException {
		this.application = application;
		ejbName = bd.getEjbName();
		abstractSchemaName = CMPApplicationMetaData.text(e, "abstract-schema-name");
		// Defaults cascade: the abstract schema name falls back to the EJB name, and the table
		// name to the abstract schema name, so an entity with neither is stored in a table named
		// after its EJB name.
		if (abstractSchemaName == null)
			abstractSchemaName = ejbName;
		tableName = CMPApplicationMetaData.text(mapping, "table-name");
		if (tableName == null)
			tableName = abstractSchemaName;
		primKeyField = CMPApplicationMetaData.text(e, "primkey-field");
		if (primKeyField == null)
			throw new DeploymentDescException("No primkey-field for " + ejbName);
		typeMapping = CMPApplicationMetaData.text(mapping, "type-mapping");
		// Only the text "true", in any case, turns row locking on; absent or other text gives
		// false.
		rowLocking = "true".equalsIgnoreCase(CMPApplicationMetaData.text(mapping, "row-locking"));
		List fields = CMPApplicationMetaData.children(e, "cmp-field");
		List maps = CMPApplicationMetaData.children(mapping, "cmp-field-jdbc-mapping");
		for (int i = 0; i < fields.size(); i++) {
			String name = CMPApplicationMetaData.text((Element) fields.get(i), "field-name");
			String column = name;
			// The column defaults to the field name; if several mappings name the same field, the
			// last one wins.
			for (int j = 0; j < maps.size(); j++) {
				if (name.equals(CMPApplicationMetaData.text((Element) maps.get(j), "field-name")))
					column = CMPApplicationMetaData.text((Element) maps.get(j), "column-name");
			}
			fieldNames.add(name);
			columnNames.add(column);
			// The type is the return type of the bean class getter with no parameters: field
			// "price" is looked up as "getPrice".
			fieldTypes.add(method(new Class[] { bd.getEjbClass() },
					"get" + Character.toUpperCase(name.charAt(0)) + name.substring(1), new String[0]).getReturnType());
		}
		if (!fieldNames.contains(primKeyField))
			throw new DeploymentDescException("The primkey-field " + primKeyField + " of " + ejbName + " is no cmp-field");
		Class[] homes = new Class[] { bd.getLocalHomeClass(), bd.getHomeClass() };
		// With null params, the first findByPrimaryKey found wins, searching the local home before
		// the remote home; a null home class is passed over by the loop.
		findByPrimaryKey = method(homes, "findByPrimaryKey", null);
		List l = CMPApplicationMetaData.children(e, "query");
		for (int i = 0; i < l.size(); i++) {
			Element q = (Element) l.get(i);
			Element qm = CMPApplicationMetaData.child(q, "query-method");
			String name = CMPApplicationMetaData.text(qm, "method-name");
			List p = CMPApplicationMetaData.children(CMPApplicationMetaData.child(qm, "method-params"), "method-param");
			String[] params = new String[p.size()];
			for (int j = 0; j < params.length; j++)
				params[j] = ((Element) p.get(j)).getTextContent().trim();
			// ejbSelect methods are searched on the bean class, all other queries on the homes; a
			// result-type-mapping other than "Remote", absent included, passes true.
			Method m = method(name.startsWith("ejbSelect") ? new Class[] { bd.getEjbClass() } : homes, name, params);
			queries.add(new CMPQlQueryMetaData(m, CMPApplicationMetaData.text(q, "ejb-ql"),
					!"Remote".equals(CMPApplicationMetaData.text(q, "result-type-mapping"))));
		}
		// entity-command is optional; without it getEntityCommand returns null.
		Element command = CMPApplicationMetaData.child(mapping, "entity-command");
		if (command != null)
			entityCommand = new CMPEntityCommandMetaData(command);
	}

	/** The method name of the classes (or their superclasses) with the parameters params (any if null). */
	private Method method(Class[] classes, String name, String[] params) throws DeploymentDescException {
		for (int i = 0; i < classes.length; i++) {
			for (Class c = classes[i]; c != null; c = c.getSuperclass()) {
				Method[] m = c.getDeclaredMethods();
				for (int j = 0; j < m.length; j++) {
					if (m[j].getName().equals(name) && (params == null || matches(m[j].getParameterTypes(), params)))
						return m[j];
				}
				// getDeclaredMethods of an interface omits inherited methods and its getSuperclass
				// is null, so interfaces are also searched with getMethods to reach methods of
				// superinterfaces.
				if (c.isInterface()) {
					m = c.getMethods();
					for (int j = 0; j < m.length; j++) {
						if (m[j].getName().equals(name) && (params == null || matches(m[j].getParameterTypes(), params)))
							return m[j];
					}
				}
			}
		}
		throw new DeploymentDescException("No method " + name + " for " + ejbName);
	}

	private static boolean matches(Class[] types, String[] params) {
		if (types.length != params.length)
			return false;
		for (int i = 0; i < types.length; i++) {
			// Names compare by Class.getName, so a descriptor must write primitives as "int" and
			// arrays in JVM form, e.g. "[Ljava.lang.String;".
			if (!types[i].getName().equals(params[i]))
				return false;
		}
		return true;
	}

	public String getEjbName() {
		return ejbName;
	}

	public String getAbstractSchemaName() {
		return abstractSchemaName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getPrimKeyField() {
		return primKeyField;
	}

	public List getFieldNames() {
		return fieldNames;
	}

	public List getColumnNames() {
		return columnNames;
	}

	public List getFieldTypes() {
		return fieldTypes;
	}

	/** The EJB-QL queries (CMPQlQueryMetaData). */
	public List getQueries() {
		return queries;
	}

	public Method getFindByPrimaryKey() {
		return findByPrimaryKey;
	}

	public String getTypeMapping() {
		return typeMapping;
	}

	public CMPApplicationMetaData getJDBCApplication() {
		return application;
	}

	public boolean hasRowLocking() {
		return rowLocking;
	}

	public CMPEntityCommandMetaData getEntityCommand() {
		return entityCommand;
	}
}
