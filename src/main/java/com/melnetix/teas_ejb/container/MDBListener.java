package com.melnetix.teas_ejb.container;

import com.melnetix.teas_ejb.deployment.api.MessageDrivenDesc;

import javax.jms.Message;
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

	public void onMessage(Message message) {
		TransactionManager tm = factory.getTransactionManager();
		JMessageDrivenContext ctx = factory.getMessageDrivenContext();
		RequestCtx rctx = factory.preInvoke(0, "");
		boolean begun = false;
		try {
			if (xares != null) {
				tm.begin();
				begun = true;
				tm.getTransaction().enlistResource(xares);
			}
			((MessageListener) ctx.getInstance()).onMessage(message);
			if (begun) {
				tm.getTransaction().delistResource(xares, XAResource.TMSUCCESS);
				if (tm.getStatus() == Status.STATUS_MARKED_ROLLBACK)
					tm.rollback();
				else
					tm.commit();
			}
		} catch (Throwable e) {
			TraceEjb.error("MDB " + desc.getEjbName() + ": onMessage failed", e);
			if (begun) {
				try {
					tm.rollback();
				} catch (Exception e2) {
					TraceEjb.error("MDB " + desc.getEjbName() + ": rollback failed", e2);
				}
			}
		} finally {
			factory.postInvoke(rctx);
			factory.releaseMessageDrivenContext(ctx);
		}
	}
}
