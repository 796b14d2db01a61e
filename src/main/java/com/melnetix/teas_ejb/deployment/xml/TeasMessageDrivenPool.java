package com.melnetix.teas_ejb.deployment.xml;

/**
 * The teas-message-driven-pool element: the initial and maximum number of message-driven beans.
 */
public interface TeasMessageDrivenPool extends java.io.Serializable {
	public final static String ZEUS_XML_NAME = "teas-message-driven-pool";

	public MaxBeansInFreePool getMaxBeansInFreePool();

	public InitialBeansInFreePool getInitialBeansInFreePool();
}
