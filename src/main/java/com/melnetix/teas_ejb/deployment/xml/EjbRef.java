package com.melnetix.teas_ejb.deployment.xml;

/**
 * The ejb-ref element of ejb-jar.xml; the binding names it only as a type.
 */
public interface EjbRef extends java.io.Serializable {
}
