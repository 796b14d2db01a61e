package com.melnetix.teas_ejb.deployment.xml;

/**
 * The ejb-local-ref element of ejb-jar.xml; the binding names it only as a type.
 */
public interface EjbLocalRef extends java.io.Serializable {
}
