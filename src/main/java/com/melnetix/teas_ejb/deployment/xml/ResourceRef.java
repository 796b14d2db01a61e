package com.melnetix.teas_ejb.deployment.xml;

/**
 * The resource-ref element of ejb-jar.xml; the binding names it only as a type.
 */
public interface ResourceRef extends java.io.Serializable {
}
