package com.melnetix.teas_ejb.deployment.xml;

/**
 * The subscription-durability element of ejb-jar.xml; the binding names it only as a type.
 */
public interface SubscriptionDurability extends java.io.Serializable {
}
