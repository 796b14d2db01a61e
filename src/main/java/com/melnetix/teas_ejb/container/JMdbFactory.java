/*
 * Keeps a free list of message-driven bean instances and the connection motor that feeds messages
 * to them. The constructor builds the motor from the descriptor, and startJMSConn starts the motor
 * and then its connection. Listeners borrow an instance with getMessageDrivenContext and return it
 * with releaseMessageDrivenContext. stop cancels the connection and drops the pooled instances.
 */
package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;
import com.melnetix.teas_ejb.deployment.api.MethodDesc;

import java.lang.reflect.Method;
import java.util.LinkedList;

import javax.ejb.EJBException;
import javax.ejb.MessageDrivenBean;
import javax.naming.Context;
import javax.transaction.SystemException;

/**
 * Factory of a message-driven bean: a pool of instances fed by the JMS connection motor.
 */
public class JMdbFactory extends JFactory {

	ThreadPool threadpool;
	protected JMSConnectionMotor motor;
	protected boolean foreign = false;
	protected LinkedList pool = new LinkedList();

	public JMdbFactory(MessageDrivenDesc dd, JContainer cont, ThreadPool threadpool) {
		this(dd, cont, threadpool, false);
	}

	public JMdbFactory(MessageDrivenDesc dd, JContainer cont, ThreadPool threadpool, boolean foreign) {
		super(dd, cont);
		this.threadpool = threadpool;
		this.foreign = foreign;
		txbeanmanaged = dd.isBeanManagedTransaction();
		motor = new JMSConnectionMotor(dd, this);
	}

	/** Connects to the destination and starts the delivery. */
	public void startJMSConn() throws MDBDeploymentException, javax.jms.JMSException {
		motor.startJMSConnectionMotor();
		motor.startJMSConnection();
	}

	/** Required for a container-managed bean, else NotSupported. */
	public int getTransactionAttribute() {
		return txbeanmanaged ? MethodDesc.TX_NOT_SUPPORTED : MethodDesc.TX_REQUIRED;
	}

	public int getPoolSize() {
		synchronized (pool) {
			return pool.size();
		}
	}

	public JHome getHome() {
		return null;
	}

	public JLocalHome getLocalHome() {
		return null;
	}

	/** A pooled instance, or a new one (setMessageDrivenContext, ejbCreate). */
	public JMessageDrivenContext getMessageDrivenContext() {
		synchronized (pool) {
			// Instances are taken from the head of the list and released ones are pushed back on
			// the head, so the most recently used instance is reused first.
			if (!pool.isEmpty())
				return (JMessageDrivenContext) pool.removeFirst();
		}
		// A new instance is made outside the pool lock, under the bean's naming context. That
		// context is restored in finally even when creation fails.
		Context prev = setComponentContext();
		try {
			MessageDrivenBean bean = (MessageDrivenBean) beanclass.newInstance();
			JMessageDrivenContext ctx = new JMessageDrivenContext(this, bean);
			bean.setMessageDrivenContext(ctx);
			// ejbCreate is looked up by reflection with no arguments. A bean without it, or whose
			// ejbCreate throws, ends in the EJBException below.
			Method m = beanclass.getMethod("ejbCreate", new Class[0]);
			m.invoke(bean, new Object[0]);
			return ctx;
		} catch (Exception e) {
			throw new EJBException("Cannot create an instance of " + ejbname, e);
		} finally {
			resetComponentContext(prev);
		}
	}

	public void releaseMessageDrivenContext(JMessageDrivenContext ctx) {
		synchronized (pool) {
			pool.addFirst(ctx);
		}
	}

	/** The transaction of a message is begun by its listener. */
	void checkTransaction(RequestCtx rctx) throws SystemException {
	}

	public void stop() {
		motor.cancelJMSConnection();
		synchronized (pool) {
			pool.clear();
		}
	}

	public void sync() {
	}

	public void reduceCache() {
	}
}
