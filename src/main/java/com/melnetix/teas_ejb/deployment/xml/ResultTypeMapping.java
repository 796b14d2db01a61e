package com.melnetix.teas_ejb.deployment.xml;

/**
 * The result-type-mapping element of ejb-jar.xml; the binding names it only as a type.
 */
public interface ResultTypeMapping extends java.io.Serializable {
}
