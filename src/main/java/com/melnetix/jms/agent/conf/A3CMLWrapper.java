/*
 * Parses a named character stream into an A3CMLConfig, letting any Exception escape.
 */
package com.melnetix.jms.agent.conf;

import java.io.Reader;

public interface A3CMLWrapper {
   A3CMLConfig parse(Reader reader, String name) throws Exception;
}
