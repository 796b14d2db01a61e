package com.melnetix.jms.agent.conf;

import java.io.Serializable;

/**
 * Agent configuration that A3CMLWrapper.parse returns; it holds nothing yet.
 */
public class A3CMLConfig implements Serializable {
}
