package com.melnetix.teas_ejb.container.beans;

import java.rmi.RemoteException;

import javax.ejb.CreateException;
import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.EJBObject;
import javax.ejb.FinderException;

/**
 * The client interfaces of the test beans; the beans and their wrappers are compiled into the
 * test jar from src/test/resources/ejbjar.
 */
public class Beans {

	public interface GreeterHome extends EJBHome {
		Greeter create() throws CreateException, RemoteException;
	}

	public interface Greeter extends EJBObject {
		String greet(String name) throws RemoteException;
	}

	public interface GreeterLocalHome extends EJBLocalHome {
		GreeterLocal create() throws CreateException;
	}

	public interface GreeterLocal extends EJBLocalObject {
		String greet(String name);

		/** inserts into greeted in a Required transaction, marked rollback-only if asked */
		void insert(String name, boolean rollbackOnly);

		/** throws a system exception in a RequiresNew transaction */
		void fail();

		/** the caller's name, for the role admin only */
		String secret();
	}

	public interface CounterLocalHome extends EJBLocalHome {
		CounterLocal create(int start) throws CreateException;
	}

	public interface CounterLocal extends EJBLocalObject {
		int add(int n);

		/** creates an account through the ejb-local-ref ejb/Account and deposits into it */
		void open(String id, int balance, int deposit);
	}

	public interface AccountLocalHome extends EJBLocalHome {
		AccountLocal create(String id, int balance) throws CreateException;

		AccountLocal findByPrimaryKey(String id) throws FinderException;
	}

	public interface AccountLocal extends EJBLocalObject {
		int getBalance();

		void deposit(int amount);
	}
}
