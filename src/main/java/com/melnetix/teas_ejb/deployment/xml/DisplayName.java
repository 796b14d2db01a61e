package com.melnetix.teas_ejb.deployment.xml;

/**
 * The display-name element of ejb-jar.xml; the binding names it only as a type.
 */
public interface DisplayName extends java.io.Serializable {
}
