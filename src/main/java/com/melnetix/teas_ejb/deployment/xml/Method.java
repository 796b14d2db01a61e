package com.melnetix.teas_ejb.deployment.xml;

/**
 * The method element of ejb-jar.xml; the binding names it only as a type.
 */
public interface Method extends java.io.Serializable {
}
