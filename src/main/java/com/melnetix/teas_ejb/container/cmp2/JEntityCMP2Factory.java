package com.melnetix.teas_ejb.container.cmp2;

import com.melnetix.teas_ejb.container.JContainer;
import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.cmp2.xml.CMPApplicationMetaData;
import com.melnetix.teas_ejb.deployment.api.EntityDesc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.NoSuchObjectLocalException;

/**
 * Factory of a CMP 2.x entity bean: an entity factory that also holds the module's persistence
 * metadata.
 */
public class JEntityCMP2Factory extends JEntityFactory {

	protected CMPApplicationMetaData application = null;
	protected CMPPersistenceStoreManager manager = null;

	/**
	 * Creates the bean's store manager; the factory that completes the module's CMP 2.x beans starts
	 * all their managers, so every bean is in the catalog before any starts.
	 */
	public void init(EntityDesc dd, JContainer cont, CMPApplicationMetaData application) {
		this.application = application;
		init(dd, cont);
		manager = new CMPPersistenceStoreManager();
		manager.setEntityFactory(this);
		try {
			manager.create();
			HashMap managers = (HashMap) cont.getContainerData().get("CREATED_StoreManagers");
			if (managers.size() == application.getBeanCount()) {
				for (Iterator i = new ArrayList(managers.values()).iterator(); i.hasNext();)
					((CMPPersistenceStoreManager) i.next()).start();
			}
		} catch (Exception e) {
			throw new EJBException("Cannot start the persistence of " + ejbname + ": " + e.getMessage(), e);
		}
	}

	public CMPApplicationMetaData getApplicationMetaData() {
		return application;
	}

	public CMPPersistenceStoreManager getStoreManager() {
		return manager;
	}

	public com.melnetix.teas_ejb.container.JEntityContext createNewInstance() throws Exception {
		EntityBean bean = (EntityBean) beanclass.newInstance();
		JEntityContext ctx = new JEntityContext(this, bean);
		bean.setEntityContext(ctx);
		return ctx;
	}

	/** The instance of the key pk; one not yet in use reads its row first. */
	public synchronized com.melnetix.teas_ejb.container.JEntityContext getICtx(Object pk) {
		if (cache.get(pk) == null) {
			JEntityContext ctx = (JEntityContext) getPooledICtx();
			ctx.setId(pk);
			try {
				manager.loadEntity(ctx);
				ctx.getInstance().ejbActivate();
			} catch (Exception e) {
				releasePooledICtx(ctx);
				throw new NoSuchObjectLocalException("No " + ejbname + " with pk=" + pk, e);
			}
			cache.put(pk, ctx);
		}
		return super.getICtx(pk);
	}

	/** Deletes the instance's row (at the next flush), then removes it as any entity. */
	public synchronized void removeICtx(com.melnetix.teas_ejb.container.JEntityContext ctx) {
		try {
			manager.removeEntity((JEntityContext) ctx);
		} catch (Exception e) {
			throw new EJBException("Cannot remove " + ejbname + " pk=" + ctx.getId(), e);
		}
		super.removeICtx(ctx);
	}
}
