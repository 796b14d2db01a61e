package com.melnetix.teas_ejb.container;

import javax.naming.Context;
import javax.transaction.Transaction;

/**
 * State of one call kept by preInvoke for postInvoke: the transaction attribute, the previous
 * naming context and class loader, and the transactions involved.
 */
public class RequestCtx {

	public int txAttr;
	public Context jndiCtx = null;
	public ClassLoader cloader = null;
	public boolean mustCommit = false;
	public Throwable sysExc = null;
	public Transaction currTx = null;
	public Transaction clientTx = null;

	public RequestCtx(int txAttr) {
		this.txAttr = txAttr;
	}
}
