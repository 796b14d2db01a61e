/*
 * Wraps the geronimo TransactionManagerImpl as both UserTransaction and TransactionManager,
 * passing each call to that engine. The first instance built becomes the JVM-wide Current that
 * getCurrent returns and that ControlImpl and TransactionLocal look up. begin uses the calling
 * thread's own timeout if one was set, else the default, converted from seconds to milliseconds.
 * As a connection listener it enlists newly opened connections in the thread's transaction and
 * marks the transaction rollback only on a connection error. getReference stores the default
 * timeout and the corba flag so UserTransactionFactory can rebuild the object from a JNDI binding.
 */
package com.melnetix.teas_tm;

import com.melnetix.transaction.api.ResourceManagerEvent;
import com.melnetix.transaction.api.ResourceManagerEventListener;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import javax.transaction.xa.XAException;

import org.apache.geronimo.transaction.manager.TransactionManagerImpl;

/**
 * The server's transaction manager and user transaction, over the geronimo transaction engine.
 * The first one made is the Current of the JVM; it is bound by reference (UserTransactionFactory).
 */
public class Current implements UserTransaction, TransactionManager, ResourceManagerEventListener, Referenceable {

    /**
     * Set once, by the first constructor to run; later instances never replace it.
     */
    private static Current current = null;

    /** The engine; ControlImpl drives its two-phase steps. */
    final TransactionManagerImpl engine;

    /** Seconds, for transactions begun without a timeout of their own thread. */
    private int defaultTimeout = 60;

    /**
     * Only carried into the JNDI reference.
     */
    private boolean corba = false;

    /**
     * Per-thread Integer seconds; null means the default applies.
     */
    private ThreadLocal threadTimeout = new ThreadLocal();

    public Current() {
        try {
            // The constructor declares no checked exception, so an engine that cannot be built is
            // reported as IllegalStateException.
            engine = new TransactionManagerImpl();
        } catch (XAException e) {
            throw new IllegalStateException("Cannot create the transaction engine: " + e);
        }
        // The class lock makes the test and the assignment one step, so two constructors running
        // at once cannot both become current.
        synchronized (Current.class) {
            if (current == null) {
                current = this;
            }
        }
    }

    public static Current getCurrent() {
        return current;
    }

    public void setDefaultTimeout(int seconds) {
        defaultTimeout = seconds;
    }

    public int getDefaultTimeout() {
        return defaultTimeout;
    }

    public void setCorba(boolean corba) {
        this.corba = corba;
    }

    public void begin() throws NotSupportedException, SystemException {
        Integer timeout = (Integer) threadTimeout.get();
        TraceTm.debugTm("Current.begin()");
        // With setTransactionTimeout(30) on this thread the engine gets 30000 ms; otherwise 60
        // gives 60000. The long literal keeps the product from overflowing int.
        engine.begin((timeout != null ? timeout.intValue() : defaultTimeout) * 1000L);
    }

    public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException,
            SecurityException, IllegalStateException, SystemException {
        engine.commit();
    }

    public void rollback() throws IllegalStateException, SecurityException, SystemException {
        engine.rollback();
    }

    public void setRollbackOnly() throws IllegalStateException, SystemException {
        engine.setRollbackOnly();
    }

    public int getStatus() throws SystemException {
        return engine.getStatus();
    }

    /**
     * For the transactions this thread begins from now on; 0 goes back to the default.
     */
    public void setTransactionTimeout(int seconds) throws SystemException {
        // Negative seconds are treated like 0 and clear the thread's setting.
        threadTimeout.set(seconds > 0 ? new Integer(seconds) : null);
    }

    public Transaction getTransaction() throws SystemException {
        return engine.getTransaction();
    }

    public Transaction suspend() throws SystemException {
        return engine.suspend();
    }

    public void resume(Transaction tx) throws InvalidTransactionException, IllegalStateException, SystemException {
        engine.resume(tx);
    }

    /**
     * A connection opened outside the transaction of this thread joins it.
     */
    public void connectionOpened(ResourceManagerEvent event) {
        try {
            // The engine gives the transaction of the calling thread; without one, the connection
            // is left unenlisted.
            Transaction tx = engine.getTransaction();
            if (tx != null) {
                event.enlistConnection(tx);
            }
        } catch (SystemException e) {
            TraceTm.error("Current: cannot enlist an opened connection: " + e);
        }
    }

    public void connectionClosed(ResourceManagerEvent event) {
        TraceTm.debugTm("Current.connectionClosed(" + event + ")");
    }

    /**
     * The transaction using a failed connection can only roll back.
     */
    public void connectionErrorOccured(ResourceManagerEvent event) {
        TraceTm.error("Current: connection error on " + event);
        try {
            // Only a thread that has a transaction marks it; otherwise the error is just logged.
            if (engine.getTransaction() != null) {
                engine.setRollbackOnly();
            }
        } catch (Exception e) {
            TraceTm.error("Current: cannot mark the transaction rollback only: " + e);
        }
    }

    public Reference getReference() throws NamingException {
        // A null factory location means UserTransactionFactory is loaded from the local class
        // path; both settings are stored as strings under the teas.tm and teas.orb keys.
        Reference ref = new Reference(getClass().getName(), UserTransactionFactory.class.getName(), null);
        ref.add(new StringRefAddr("teas.tm.timeout", String.valueOf(defaultTimeout)));
        ref.add(new StringRefAddr("teas.orb.corba", String.valueOf(corba)));
        return ref;
    }
}
