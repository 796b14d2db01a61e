package com.melnetix.teas_ejb.deployment.api;

/**
 * Descriptor of a stateful session bean.
 */
public class SessionStatefulDesc extends BeanDesc {
}
