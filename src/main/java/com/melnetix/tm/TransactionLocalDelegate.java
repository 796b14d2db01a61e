/*
 * Declares the operations for reading, storing and checking a value held for a given
 * TransactionLocal and Transaction.
 */
package com.melnetix.tm;

import com.melnetix.teas_tm.TransactionLocal;

import javax.transaction.Transaction;

public interface TransactionLocalDelegate {
    public Object getValue(TransactionLocal txlocal, Transaction tx);

    public void storeValue(TransactionLocal txlocal, Transaction tx,
                           Object value);

    public boolean containsValue(TransactionLocal txlocal, Transaction tx);
}
