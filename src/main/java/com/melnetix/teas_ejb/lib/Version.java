package com.melnetix.teas_ejb.lib;

/**
 * Version of the EJB container, compared with the TEAS_VERSION of the deployed wrappers.
 */
public class Version {
	public static final String NUMBER = "4.0";
}
