/*
 * Values are keyed by the Transaction object that the Current gives for the calling thread. The
 * first store for a transaction registers a synchronization whose afterCompletion removes that
 * entry. get fills a missing entry from initialValue, so later calls in the same transaction see
 * one value.
 */
package com.melnetix.teas_tm;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * A variable with one value per transaction of the Current, dropped when the transaction ends.
 * Outside a transaction get gives initialValue() and set is refused.
 */
public class TransactionLocal {

    /**
     * Shared by all threads; each key is a Transaction.
     */
    private final Map values = Collections.synchronizedMap(new HashMap());

    public TransactionLocal() {
    }

    protected Object initialValue() {
        return null;
    }

    public Object get() {
        Transaction tx = transaction();
        if (tx == null) {
            return initialValue();
        }
        // Storing the initial value registers the cleanup and keeps the same object for the rest
        // of the transaction.
        if (!values.containsKey(tx)) {
            store(tx, initialValue());
        }
        return values.get(tx);
    }

    public void set(Object value) {
        Transaction tx = transaction();
        if (tx == null) {
            throw new IllegalStateException("there is no transaction");
        }
        store(tx, value);
    }

    private void store(final Transaction tx, Object value) {
        // Only the first store per transaction registers, so each transaction gets one
        // synchronization; if registering fails, nothing is stored.
        if (!values.containsKey(tx)) {
            try {
                tx.registerSynchronization(new Synchronization() {
                    public void beforeCompletion() {
                    }

                    public void afterCompletion(int status) {
                        values.remove(tx);
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException("cannot follow the transaction: " + e);
            }
        }
        values.put(tx, value);
    }

    /**
     * With no Current the variable behaves as if there is no transaction.
     */
    private Transaction transaction() {
        Current current = Current.getCurrent();
        try {
            return current == null ? null : current.getTransaction();
        } catch (SystemException e) {
            throw new IllegalStateException(e.getMessage());
        }
    }
}
