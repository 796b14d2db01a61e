/*
 * Holds one application's descriptor data (its URL, enterprise beans, configurations and security
 * settings), read back through getters and iterators.
 */
package com.melnetix.metadata;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ApplicationMetaData extends MetaData {

	private URL url;
	private ArrayList beans = new ArrayList();
	private ArrayList securityRoles = new ArrayList();
	private HashMap configurations = new HashMap();
	private HashMap resources = new HashMap();
	private String securityDomain;
	private String unauthenticatedPrincipal;

	public ApplicationMetaData(URL url) {
		this.url = url;
	}

	public ApplicationMetaData() {
		// do nothing
	}

	public URL getUrl() {
		return url;
	}

	public void setUrl(URL url) {
		this.url = url;
	}

	/**
	 * Iterates the live list, so calling remove on the iterator changes this object.
	 */
	public Iterator getEnterpriseBeans() {
		return beans.iterator();
	}

	/**
	 * Yields the map's values only, in no defined order.
	 */
	public Iterator getConfigurations() {
		return configurations.values().iterator();
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public String getUnauthenticatedPrincipal() {
		return unauthenticatedPrincipal;
	}
}
