/*
 * Management interface for stateful session factories that adds no attributes to the session ones.
 */
package com.melnetix.teas.container;

public interface JmxSbfFactoryMBean
		extends
			JmxSessionFactoryMBean {

}
