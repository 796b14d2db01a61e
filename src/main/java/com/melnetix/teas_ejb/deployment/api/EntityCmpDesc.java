package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of an entity bean with container-managed persistence, whose SQL is in the derived
 * bean class Teas&lt;ejb-class simple name&gt; made at deploy time.
 */
public abstract class EntityCmpDesc extends EntityDesc {

	String datasourceJndiName;

	/**
	 * The jndi-name of the bean's jdbc-mapping.
	 */
	public String getDatasourceJndiName() {
		return datasourceJndiName;
	}

	public String getFullDerivedBeanName() {
		String name = ejbClass.getName();
		int dot = name.lastIndexOf('.') + 1;
		return name.substring(0, dot) + "Teas" + name.substring(dot);
	}
}
