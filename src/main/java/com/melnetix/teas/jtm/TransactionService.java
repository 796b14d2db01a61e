package com.melnetix.teas.jtm;

import com.melnetix.teas.service.Service;

import javax.transaction.TransactionManager;

/**
 * The teas service that gives the server's transaction manager.
 */
public interface TransactionService extends Service {

    public TransactionManager getTransactionManager();
}
