package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a CMP 2.x entity bean stored over JDBC.
 */
public class EntityJdbcCmp2Desc extends EntityCmp2Desc {
}
