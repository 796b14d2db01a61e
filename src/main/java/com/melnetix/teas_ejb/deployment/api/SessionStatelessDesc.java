package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a stateless session bean; not a SessionStatefulDesc.
 */
public class SessionStatelessDesc extends BeanDesc {
}
