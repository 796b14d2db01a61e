package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.MethodDesc;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

/**
 * Base class of the local object wrappers of the entity beans: one per primary key.
 */
public abstract class JEntityLocal extends JLocal {

	protected Object id = null;

	public JEntityLocal(JEntityFactory bf) {
		super(bf);
	}

	public void internal_setId(Object id) {
		this.id = id;
	}

	public EJBLocalHome getEJBLocalHome() {
		return bf.getLocalHome();
	}

	public Object getPrimaryKey() {
		return id;
	}

	public boolean isIdentical(EJBLocalObject obj) {
		return obj != null && obj.getEJBLocalHome() == getEJBLocalHome() && id.equals(obj.getPrimaryKey());
	}

	/** ejbRemove in a transaction of the Required attribute. */
	public void remove() throws RemoveException {
		JEntityFactory f = (JEntityFactory) bf;
		RequestCtx rctx = f.preInvoke(MethodDesc.TX_REQUIRED, "");
		try {
			f.removeICtx(f.getICtx(id));
		} catch (RuntimeException e) {
			rctx.sysExc = e;
			throw e;
		} finally {
			f.postInvoke(rctx);
		}
	}
}
