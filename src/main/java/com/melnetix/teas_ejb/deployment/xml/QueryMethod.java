package com.melnetix.teas_ejb.deployment.xml;

/**
 * The query-method element of ejb-jar.xml; the binding names it only as a type.
 */
public interface QueryMethod extends java.io.Serializable {
}
