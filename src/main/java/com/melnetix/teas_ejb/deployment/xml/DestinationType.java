package com.melnetix.teas_ejb.deployment.xml;

/**
 * The destination-type element of ejb-jar.xml; the binding names it only as a type.
 */
public interface DestinationType extends java.io.Serializable {
}
