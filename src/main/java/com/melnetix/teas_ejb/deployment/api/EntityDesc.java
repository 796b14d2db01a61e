package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of an entity bean: an EntityBmpDesc or an EntityCmpDesc.
 */
public abstract class EntityDesc extends BeanDesc {

	Class primaryKeyClass;

	public Class getPrimaryKeyClass() {
		return primaryKeyClass;
	}
}
