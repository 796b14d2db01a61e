package com.melnetix.teas_ejb.deployment.xml;

/**
 * The message-selector element of ejb-jar.xml; the binding names it only as a type.
 */
public interface MessageSelector extends java.io.Serializable {
}
