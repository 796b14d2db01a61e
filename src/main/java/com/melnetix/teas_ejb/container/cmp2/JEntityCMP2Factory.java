package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.JContainer;
import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;
import com.melnetix.teas_ejb.deployment.api.EntityDesc;

/**
 * Factory of a CMP 2.x entity bean: an entity factory that also holds the module's persistence
 * metadata.
 */
public class JEntityCMP2Factory extends JEntityFactory {

	protected CMPApplicationMetaData application = null;

	public void init(EntityDesc dd, JContainer cont, CMPApplicationMetaData application) {
		this.application = application;
		init(dd, cont);
	}

	public CMPApplicationMetaData getApplicationMetaData() {
		return application;
	}
}
