package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;
import com.melnetix.teas_ejb.deployment.api.MethodDesc;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.MessageConsumer;
import javax.jms.MessageListener;
import javax.jms.Session;
import javax.transaction.Status;
import javax.transaction.TransactionManager;
import javax.transaction.xa.XAResource;

/**
 * Hands each message of one consumer to an instance of the message-driven bean; under
 * container-managed transactions (an XAResource given) inside a transaction that enlists the
 * session.
 */
public class MDBListener implements MessageListener {

	private Session session;
	private XAResource xares;
	private JMdbFactory factory;
	private MessageDrivenDesc desc;

	public MDBListener(Object unused, int unusedNb, Session session, XAResource xares, JMdbFactory factory,
			ThreadPool threadpool, int count, MessageDrivenDesc desc) {
		this.session = session;
		this.xares = xares;
		this.factory = factory;
		this.desc = desc;
	}

	/** A message from the provider's delivery: its own transaction under CMT. */
	public void onMessage(Message message) {
		deliver(message, xares != null);
	}

	/**
	 * Receives one message within a transaction that enlists the session (the XA work mode, where
	 * the reception must belong to the transaction) and hands it to the bean.
	 */
	public void receive(MessageConsumer consumer, long timeout) throws JMSException {
		TransactionManager tm = factory.getTransactionManager();
		boolean begun = false;
		try {
			tm.begin();
			begun = true;
			tm.getTransaction().enlistResource(xares);
		} catch (Exception e) {
			if (begun) {
				try {
					tm.rollback();
				} catch (Exception e2) {
					TraceEjb.error("MDB " + desc.getEjbName() + ": rollback failed", e2);
				}
			}
			throw (JMSException) new JMSException("Cannot begin the transaction of MDB " + desc.getEjbName())
					.initCause(e);
		}
		Message m = null;
		try {
			m = consumer.receive(timeout);
		} finally {
			if (m == null)
				end(tm, true);
		}
		if (m == null)
			return;
		deliver(m, false);
		end(tm, false);
	}

	/** Delists the session and commits, or rolls back when asked or marked. */
	private void end(TransactionManager tm, boolean rollback) {
		try {
			tm.getTransaction().delistResource(xares, XAResource.TMSUCCESS);
			if (rollback || tm.getStatus() == Status.STATUS_MARKED_ROLLBACK)
				tm.rollback();
			else
				tm.commit();
		} catch (Exception e) {
			TraceEjb.error("MDB " + desc.getEjbName() + ": end of transaction failed", e);
		}
	}

	private void deliver(Message message, boolean ownTx) {
		TransactionManager tm = factory.getTransactionManager();
		JMessageDrivenContext ctx = factory.getMessageDrivenContext();
		RequestCtx rctx = factory.preInvoke(MethodDesc.TX_NOT_SET, "");
		boolean begun = false;
		try {
			if (ownTx) {
				tm.begin();
				begun = true;
				tm.getTransaction().enlistResource(xares);
			}
			((MessageListener) ctx.getInstance()).onMessage(message);
			if (begun)
				end(tm, false);
		} catch (Throwable e) {
			TraceEjb.error("MDB " + desc.getEjbName() + ": onMessage failed", e);
			try {
				if (begun)
					tm.rollback();
				else if (tm.getTransaction() != null)
					tm.setRollbackOnly();
			} catch (Exception e2) {
				TraceEjb.error("MDB " + desc.getEjbName() + ": rollback failed", e2);
			}
		} finally {
			factory.postInvoke(rctx);
			factory.releaseMessageDrivenContext(ctx);
		}
	}
}
