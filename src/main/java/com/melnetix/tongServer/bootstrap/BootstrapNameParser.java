package com.melnetix.tongServer.bootstrap;

import java.util.Properties;

import javax.naming.CompoundName;
import javax.naming.Name;
import javax.naming.NameParser;
import javax.naming.NamingException;

/**
 * Parses names of the bootstrap context, which is flat: a whole name is one component.
 */
class BootstrapNameParser implements NameParser {

	private static final Properties syntax = new Properties();

	static {
		syntax.put("jndi.syntax.direction", "flat");
	}

	public Name parse(String name) throws NamingException {
		return new CompoundName(name, syntax);
	}
}
