/*
 * Ties the transaction manager Current into the service lifecycle: doInit prepares it with a
 * default timeout, doStart binds it in the default naming context, and doStop removes that binding
 * again.
 */
package com.melnetix.teas.jtm;

import com.melnetix.teas.service.AbsServiceImpl;
import com.melnetix.teas.service.ServiceException;
import com.melnetix.teas_tm.Current;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.transaction.TransactionManager;

/**
 * Transaction service: makes the Current and binds it as javax.transaction.UserTransaction.
 * Its context may set timeout (seconds, default 60).
 */
public class TransactionServiceImpl extends AbsServiceImpl implements TransactionService {

    public static final String USER_TRANSACTION = "javax.transaction.UserTransaction";

    private Current current = null;

    public TransactionManager getTransactionManager() {
        // Null until doInit has run.
        return current;
    }

    protected void doInit(Context ctx) throws ServiceException {
        int timeout = 60;
        try {
            // The value is the string held by the service context, trimmed so " 30 " gives 30;
            // only a missing key keeps 60, while a non-numeric value throws NumberFormatException
            // out of doInit.
            timeout = Integer.parseInt(((String) ctx.lookup("timeout")).trim());
        } catch (NamingException e) {
            // no timeout set, keep the default
        }
        current = Current.getCurrent();
        // An existing Current is reused; a new one is made only when getCurrent gives none.
        if (current == null) {
            current = new Current();
        }
        current.setDefaultTimeout(timeout);
    }

    protected void doStart() throws ServiceException {
        try {
            new InitialContext().rebind(USER_TRANSACTION, current);
        } catch (NamingException e) {
            throw new ServiceException("Cannot bind " + USER_TRANSACTION, e);
        }
    }

    protected void doStop() throws ServiceException {
        try {
            new InitialContext().unbind(USER_TRANSACTION);
        } catch (NamingException e) {
            throw new ServiceException("Cannot unbind " + USER_TRANSACTION, e);
        }
    }
}
