package com.melnetix.teas_ejb.deployment.xml;

/**
 * The resource-env-ref element of ejb-jar.xml; the binding names it only as a type.
 */
public interface ResourceEnvRef extends java.io.Serializable {
}
