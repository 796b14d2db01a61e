package com.melnetix.teas_ejb.deployment.xml;

/**
 * The run-as element of ejb-jar.xml; the binding names it only as a type.
 */
public interface RunAs extends java.io.Serializable {
}
