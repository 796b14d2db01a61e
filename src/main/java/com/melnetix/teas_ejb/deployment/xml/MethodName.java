package com.melnetix.teas_ejb.deployment.xml;

/**
 * The method-name element of ejb-jar.xml; the binding names it only as a type.
 */
public interface MethodName extends java.io.Serializable {
}
