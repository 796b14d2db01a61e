/*
 * Local home and local object for Purchase, built on Calls. create hands the args to the store
 * manager and runs ejbCreate and ejbPostCreate as lambdas. The finders pass a method name plus the
 * key or product to the store manager. The nested Local answers getId from its key and sends
 * getQuantity through Calls.call.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import com.melnetix.teas_ejb.container.JEntityFactory;
import com.melnetix.teas_ejb.container.JEntityLocal;
import com.melnetix.teas_ejb.container.JEntityLocalHome;
import com.melnetix.teas_ejb.container.cmp2.JEntityCMP2Factory;
import com.melnetix.teas_ejb.deployment.api.BeanDesc;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.FinderException;

/** Test input: the local home wrapper of the CMP 2.x entity Purchase, as the deploy tool would write it. */
public class TeasPurchaseLocalHome extends JEntityLocalHome implements Cmp2Beans.PurchaseLocalHome {
	public static final String TEAS_VERSION = "4.0";

	public TeasPurchaseLocalHome(BeanDesc dd, JEntityFactory bf) {
		super(dd, bf);
	}

	public JEntityLocal createLocalObject() {
		return new Local((JEntityFactory) bf);
	}

	public Cmp2Beans.PurchaseLocal create(String product, int quantity) throws CreateException {
		// quantity is boxed to Integer in the args array; the id is not passed, because it is not
		// a create argument.
		return (Cmp2Beans.PurchaseLocal) Calls.create((JEntityCMP2Factory) bf, new Object[] { product, quantity },
				b -> ((PurchaseBean) b).ejbCreate(product, quantity), b -> {
					((PurchaseBean) b).ejbPostCreate(product, quantity);
					return null;
				});
	}

	public Cmp2Beans.PurchaseLocal findByPrimaryKey(Integer id) throws FinderException {
		return (Cmp2Beans.PurchaseLocal) Calls.find((JEntityCMP2Factory) bf, "findByPrimaryKey", id);
	}

	public Collection findByProduct(String product) throws FinderException {
		// A multi-object finder, so the result comes from the store manager's findEntities.
		return Calls.findAll((JEntityCMP2Factory) bf, "findByProduct", product);
	}

	/** The local object wrapper. */
	public static class Local extends JEntityLocal implements Cmp2Beans.PurchaseLocal {
		public Local(JEntityFactory bf) {
			super(bf);
		}

		public Integer getId() {
			// No container bracket here: the id is the primary key, so the bean instance is never
			// reached.
			return (Integer) getPrimaryKey();
		}

		public int getQuantity() {
			// The bean's int is boxed by the lambda, then cast back to Integer and unboxed.
			return (Integer) Calls.call((JEntityCMP2Factory) bf, getPrimaryKey(), b -> ((PurchaseBean) b).getQuantity());
		}
	}
}
