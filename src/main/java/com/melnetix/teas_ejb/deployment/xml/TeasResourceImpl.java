package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the teas-resource element with its res-ref-name and jndi-name children.
 */
public class TeasResourceImpl extends JndiRefElementImpl implements TeasResource {

	public TeasResourceImpl() {
		super("teas-resource", "res-ref-name");
	}

	public static TeasResourceImpl newInstance() {
		return new TeasResourceImpl();
	}

	public String getResRefName() {
		return getRefName();
	}
}
