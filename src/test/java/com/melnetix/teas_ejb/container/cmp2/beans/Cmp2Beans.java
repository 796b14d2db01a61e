/*
 * Declares, as nested interfaces of one holder, the local home and local component views of two
 * CMP 2.x entity beans: a product keyed by its String code and a purchase keyed by an Integer id.
 * Each home creates and finds beans; finders that yield one bean return the local interface, and
 * those that yield several return a raw Collection.
 */
package com.melnetix.teas_ejb.container.cmp2.beans;

import java.util.Collection;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.FinderException;

/** Test input: the local interfaces of the CMP 2.x beans Product and Purchase. */
public interface Cmp2Beans {

	interface ProductLocalHome extends EJBLocalHome {
		ProductLocal create(String code, String name, double price) throws CreateException;

		ProductLocal findByPrimaryKey(String code) throws FinderException;

		ProductLocal findByName(String name) throws FinderException;

		/**
		 * Overloads findByName with a price parameter, so these two finders differ only in their
		 * parameter lists.
		 */
		ProductLocal findByName(String name, double price) throws FinderException;

		Collection findCheaper(double price, String namePattern) throws FinderException;
	}

	interface ProductLocal extends EJBLocalObject {
		String getName();

		void setName(String name);

		double getPrice();

		void setPrice(double price);

		void setNote(String note);

		/**
		 * namesAbove and count are neither getters nor setters.
		 */
		Collection namesAbove(double price);

		long count();
	}

	interface PurchaseLocalHome extends EJBLocalHome {
		PurchaseLocal create(String product, int quantity) throws CreateException;

		PurchaseLocal findByPrimaryKey(Integer id) throws FinderException;

		Collection findByProduct(String product) throws FinderException;
	}

	interface PurchaseLocal extends EJBLocalObject {
		Integer getId();

		int getQuantity();
	}
}
