package com.melnetix.teas_jms.api;

/**
 * The JMS manager a container may be given.
 */
public interface JmsManager {
}
