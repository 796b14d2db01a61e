package com.melnetix.teas_ejb.deployment.xml;

/**
 * The ejb-ql element of ejb-jar.xml; the binding names it only as a type.
 */
public interface EjbQl extends java.io.Serializable {
}
