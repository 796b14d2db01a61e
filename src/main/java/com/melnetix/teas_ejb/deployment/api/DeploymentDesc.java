package com.melnetix.teas_ejb.deployment.api;

/**
 * The deployment descriptor of one EJB module: its beans and its security domain. Made by
 * DeploymentDescLoader.
 */
public class DeploymentDesc {

	BeanDesc[] beans = new BeanDesc[0];
	private String securityDomain;

	/**
	 * Returns the bean of this module whose ejb-name is link, or null.
	 */
	public BeanDesc getBeanDesc(String link) {
		for (int i = 0; i < beans.length; i++) {
			if (beans[i].getEjbName().equals(link)) {
				return beans[i];
			}
		}
		return null;
	}

	/**
	 * The beans in the order of ejb-jar.xml.
	 */
	public BeanDesc[] getBeanDesc() {
		return beans;
	}

	public String getSecurityDomain() {
		return securityDomain;
	}

	public void setSecurityDomain(String securityDomain) {
		this.securityDomain = securityDomain;
	}
}
