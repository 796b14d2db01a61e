package com.melnetix.teas_ejb.deployment.xml;

/**
 * The jdbc-mapping element of a teas-entity: the JNDI name of the entity's datasource.
 */
public interface JdbcMapping extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "jdbc-mapping";

	public JndiName getJndiName();
}
