package com.melnetix.teas_ejb.deployment.xml;

/**
 * The ejb-class element of ejb-jar.xml; the binding names it only as a type.
 */
public interface EjbClass extends java.io.Serializable {
}
