package com.melnetix.teas_ejb.deployment.xml;

/**
 * The acknowledge-mode element of ejb-jar.xml; the binding names it only as a type.
 */
public interface AcknowledgeMode extends java.io.Serializable {
}
