package com.melnetix.transaction.api;

import javax.transaction.SystemException;
import javax.transaction.Transaction;

/**
 * A resource manager connection that can enlist itself in a transaction when its listener asks.
 */
public interface ResourceManagerEvent {

    public void enlistConnection(Transaction tx) throws SystemException;
}
