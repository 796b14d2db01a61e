package com.melnetix.naming.interfaces;

/**
 * Parses names with "/" between components, left to right.
 */
public class NamingParser extends org.jnp.interfaces.NamingParser {
}
