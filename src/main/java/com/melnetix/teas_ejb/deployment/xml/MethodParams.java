package com.melnetix.teas_ejb.deployment.xml;

/**
 * The method-params element of ejb-jar.xml; the binding names it only as a type.
 */
public interface MethodParams extends java.io.Serializable {
}
