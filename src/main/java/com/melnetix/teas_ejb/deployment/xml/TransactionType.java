package com.melnetix.teas_ejb.deployment.xml;

/**
 * The transaction-type element of ejb-jar.xml; the binding names it only as a type.
 */
public interface TransactionType extends java.io.Serializable {
}
