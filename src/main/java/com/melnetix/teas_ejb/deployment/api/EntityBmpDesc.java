package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of an entity bean with bean-managed persistence.
 */
public class EntityBmpDesc extends EntityDesc {
}
