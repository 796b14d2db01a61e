package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a CMP 2.x entity bean.
 */
public abstract class EntityCmp2Desc extends EntityCmpDesc {
}
