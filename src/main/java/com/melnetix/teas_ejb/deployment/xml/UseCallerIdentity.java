package com.melnetix.teas_ejb.deployment.xml;

/**
 * The use-caller-identity element of ejb-jar.xml; the binding names it only as a type.
 */
public interface UseCallerIdentity extends java.io.Serializable {
}
