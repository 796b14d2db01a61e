package com.melnetix.teas_ejb.deployment.xml;

/**
 * The small-icon element of ejb-jar.xml; the binding names it only as a type.
 */
public interface SmallIcon extends java.io.Serializable {
}
