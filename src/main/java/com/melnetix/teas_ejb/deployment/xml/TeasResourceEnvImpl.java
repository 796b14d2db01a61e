package com.melnetix.teas_ejb.deployment.xml;

/**
 * Binds the teas-resource-env element with its resource-env-ref-name and jndi-name children.
 */
public class TeasResourceEnvImpl extends JndiRefElementImpl implements TeasResourceEnv {

	public TeasResourceEnvImpl() {
		super("teas-resource-env", "resource-env-ref-name");
	}

	public static TeasResourceEnvImpl newInstance() {
		return new TeasResourceEnvImpl();
	}

	public String getResourceEnvRefName() {
		return getRefName();
	}
}
