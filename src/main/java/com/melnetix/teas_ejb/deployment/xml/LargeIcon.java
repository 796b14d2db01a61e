package com.melnetix.teas_ejb.deployment.xml;

/**
 * The large-icon element of ejb-jar.xml; the binding names it only as a type.
 */
public interface LargeIcon extends java.io.Serializable {
}
