/*
 * The local home for Product. Each create or finder casts the factory to its cmp2 type and hands
 * off to Calls, which brackets the call with preInvoke and postInvoke. Finders are named by string
 * and resolved by the store manager. The nested Local is what createLocalObject returns; its
 * methods reach the instance for their own primary key through Calls.call.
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

/** Test input: the local home wrapper of the CMP 2.x entity Product, as the deploy tool would write it. */
public class TeasProductLocalHome extends JEntityLocalHome implements Cmp2Beans.ProductLocalHome {
	public static final String TEAS_VERSION = "4.0";

	public TeasProductLocalHome(BeanDesc dd, JEntityFactory bf) {
		super(dd, bf);
	}

	public JEntityLocal createLocalObject() {
		// bf is inherited and cast because Local's constructor takes a JEntityFactory.
		return new Local((JEntityFactory) bf);
	}

	public Cmp2Beans.ProductLocal create(String code, String name, double price) throws CreateException {
		// The args array goes to the store manager's createEntity, while the two lambdas call
		// ejbCreate and ejbPostCreate on the pooled instance with the same values. price is boxed
		// to Double in the array.
		return (Cmp2Beans.ProductLocal) Calls.create((JEntityCMP2Factory) bf, new Object[] { code, name, price },
				b -> ((ProductBean) b).ejbCreate(code, name, price), b -> {
					((ProductBean) b).ejbPostCreate(code, name, price);
					// Body must return a value, so the void post-create step returns null.
					return null;
				});
	}

	public Cmp2Beans.ProductLocal findByPrimaryKey(String code) throws FinderException {
		return (Cmp2Beans.ProductLocal) Calls.find((JEntityCMP2Factory) bf, "findByPrimaryKey", code);
	}

	public Cmp2Beans.ProductLocal findByName(String name) throws FinderException {
		return (Cmp2Beans.ProductLocal) Calls.find((JEntityCMP2Factory) bf, "findByName", name);
	}

	/**
	 * Uses the same finder name as the one-argument form; only the count and types of the varargs
	 * differ.
	 */
	public Cmp2Beans.ProductLocal findByName(String name, double price) throws FinderException {
		return (Cmp2Beans.ProductLocal) Calls.find((JEntityCMP2Factory) bf, "findByName", name, price);
	}

	public Collection findCheaper(double price, String namePattern) throws FinderException {
		// The varargs order must follow the finder's parameter order: price first, then the
		// pattern.
		return Calls.findAll((JEntityCMP2Factory) bf, "findCheaper", price, namePattern);
	}

	/** The local object wrapper. */
	public static class Local extends JEntityLocal implements Cmp2Beans.ProductLocal {
		public Local(JEntityFactory bf) {
			super(bf);
		}

		/**
		 * The key comes from this local object, so every method reaches the instance bound to that
		 * key.
		 */
		private Object call(Calls.Body body) {
			return Calls.call((JEntityCMP2Factory) bf, getPrimaryKey(), body);
		}

		public String getName() {
			return (String) call(b -> ((ProductBean) b).getName());
		}

		public void setName(String name) {
			call(b -> {
				((ProductBean) b).setName(name);
				return null;
			});
		}

		public double getPrice() {
			// Unboxing cast: a null result from the bean would throw here.
			return (Double) call(b -> ((ProductBean) b).getPrice());
		}

		public void setPrice(double price) {
			call(b -> {
				((ProductBean) b).setPrice(price);
				return null;
			});
		}

		public void setNote(String note) {
			call(b -> {
				((ProductBean) b).setNote(note);
				return null;
			});
		}

		public Collection namesAbove(double price) {
			return (Collection) call(b -> ((ProductBean) b).namesAbove(price));
		}

		public long count() {
			// The bean's primitive long is boxed by the lambda and unboxed by this cast.
			return (Long) call(b -> ((ProductBean) b).count());
		}
	}
}
