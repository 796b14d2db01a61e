package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a CMP 1.x entity bean stored over JDBC.
 */
public class EntityJdbcCmp1Desc extends EntityCmpDesc {
}
