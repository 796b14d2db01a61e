package com.melnetix.teas_ejb.deployment.api;

import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;

/**
 * The deployment descriptor of a module holding CMP 2.x beans, with their persistence metadata.
 */
public class DeploymentCmp2Desc extends DeploymentDesc {
	CMPApplicationMetaData application;

	public CMPApplicationMetaData getApplication() {
		return application;
	}
}
