package com.melnetix.teas_ejb.deployment.xml;

/**
 * The env-entry element of ejb-jar.xml; the binding names it only as a type.
 */
public interface EnvEntry extends java.io.Serializable {
}
