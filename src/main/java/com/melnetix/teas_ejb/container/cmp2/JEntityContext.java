package com.melnetix.teas_ejb.container.cmp2;

import javax.ejb.EntityBean;

/**
 * The EntityContext of a CMP 2.x instance, which leads its derived bean class to the store
 * manager.
 */
public class JEntityContext extends com.melnetix.teas_ejb.container.JEntityContext {

	public JEntityContext(JEntityCMP2Factory bf, EntityBean bean) {
		super(bf, bean);
	}

	public CMPPersistenceStoreManager getStoreManager() {
		return ((JEntityCMP2Factory) bf).getStoreManager();
	}
}
