/*
 * Exposes one transaction of the Current to remote callers under several roles. As Control it
 * hands itself out as both coordinator and terminator. As Coordinator it reports status and lets
 * remote resources and synchronizations join. As Resource it lets a superior drive this
 * transaction's two-phase steps through the Current's engine. Joined remote resources are wrapped
 * in ResourceXA, which the engine enlists as XA resources and which maps their votes 0, 1 and 2 to
 * XA outcomes. In the other direction, remote() turns the engine's XAException codes into remote
 * exceptions.
 */
package com.melnetix.teas_tm;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.TransactionRolledbackException;
import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * Remote control over a transaction of the Current: its coordinator, terminator, recovery
 * coordinator and, towards a superior, its two-phase resource. Exported over JRMP (ControlImpl_Stub).
 */
public class ControlImpl extends UnicastRemoteObject
        implements Control, Coordinator, Terminator, RecoveryCoordinator, Resource {

    /**
     * The one transaction every operation of this object acts on; transient keeps it out of Java
     * serialization of this object.
     */
    private transient Transaction tx;

    /**
     * UnicastRemoteObject's no-argument constructor exports the object on an anonymous port, so it
     * can take remote calls as soon as it is built; that export is what may throw RemoteException.
     */
    public ControlImpl(Transaction tx) throws RemoteException {
        this.tx = tx;
    }

    /**
     * The two-phase steps need the engine of the JVM's Current; when none has been made, this
     * fails with a RemoteException instead of a NullPointerException further on.
     */
    private Current current() throws RemoteException {
        Current c = Current.getCurrent();
        if (c == null) {
            throw new RemoteException("no transaction manager");
        }
        return c;
    }

    /**
     * Coordinator and terminator of a control are this same object, so both views act on the same
     * tx.
     */
    public Coordinator get_coordinator() throws RemoteException {
        return this;
    }

    public Terminator get_terminator() throws RemoteException {
        return this;
    }

    /**
     * The int is a javax.transaction.Status value; any failure reaches the caller wrapped in a
     * RemoteException.
     */
    public int get_status() throws RemoteException {
        try {
            return tx.getStatus();
        } catch (Exception e) {
            throw new RemoteException("get_status", e);
        }
    }

    public String get_transaction_name() throws RemoteException {
        return tx.toString();
    }

    /**
     * Transactions are compared by their toString() text, so two coordinators match when their
     * transactions print the same name.
     */
    public boolean is_same_transaction(Coordinator coordinator) throws RemoteException {
        return get_transaction_name().equals(coordinator.get_transaction_name());
    }

    /**
     * The returned recovery coordinator is this object, whose replay_completion just reports the
     * current status.
     */
    public RecoveryCoordinator register_resource(final Resource resource) throws RemoteException {
        try {
            tx.enlistResource(new ResourceXA(resource));
        } catch (Exception e) {
            throw new RemoteException("register_resource", e);
        }
        return this;
    }

    /**
     * A failing before_completion marks the transaction rollback only, so it cannot commit. A
     * failing after_completion is only logged, since the outcome is already settled by then.
     */
    public void register_synchronization(final RemoteSynchro synchro) throws RemoteException {
        try {
            tx.registerSynchronization(new Synchronization() {
                public void beforeCompletion() {
                    try {
                        synchro.before_completion();
                    } catch (RemoteException e) {
                        TraceTm.error("ControlImpl: before_completion failed: " + e);
                        try {
                            tx.setRollbackOnly();
                        } catch (Exception ex) {
                            TraceTm.error("ControlImpl: setRollbackOnly failed: " + ex);
                        }
                    }
                }

                public void afterCompletion(int status) {
                    try {
                        synchro.after_completion(status);
                    } catch (RemoteException e) {
                        TraceTm.error("ControlImpl: after_completion failed: " + e);
                    }
                }
            });
        } catch (Exception e) {
            throw new RemoteException("register_synchronization", e);
        }
    }

    public void rollback_only() throws RemoteException {
        try {
            tx.setRollbackOnly();
        } catch (Exception e) {
            throw new RemoteException("rollback_only", e);
        }
    }

    /**
     * The status is the same whichever resource asks.
     */
    public int replay_completion(Resource resource) throws RemoteException {
        return get_status();
    }

    /**
     * Terminator commit of the whole transaction.
     */
    public void commit(boolean reportHeuristics) throws RemoteException {
        // RollbackException and HeuristicRollbackException both come out as
        // TransactionRolledbackException, and HeuristicMixedException as HeuristicMixed. Any other
        // failure is wrapped in a plain RemoteException.
        try {
            tx.commit();
        } catch (RollbackException e) {
            throw new TransactionRolledbackException(e.getMessage());
        } catch (HeuristicMixedException e) {
            throw new HeuristicMixed(e.getMessage());
        } catch (HeuristicRollbackException e) {
            throw new TransactionRolledbackException(e.getMessage());
        } catch (Exception e) {
            throw new RemoteException("commit", e);
        }
    }

    /**
     * 0 commit, 1 rollback, 2 read-only.
     */
    public int prepare() throws RemoteException {
        // The engine answers XA_RDONLY or XA_OK, giving vote 2 or 0. An XAException with a code
        // from XA_RBBASE to XA_RBEND becomes vote 1 rather than an exception; XA_RBROLLBACK, for
        // example, gives 1. Other codes go through remote().
        try {
            return current().engine.prepare(tx) == XAResource.XA_RDONLY ? 2 : 0;
        } catch (XAException e) {
            if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
                return 1;
            }
            throw remote("prepare", e);
        }
    }

    /**
     * Second phase after prepare, so onePhase is false.
     */
    public void commit() throws RemoteException {
        try {
            current().engine.commit(tx, false);
        } catch (XAException e) {
            throw remote("commit", e);
        }
    }

    /**
     * For a superior that skips prepare; the flag asks the engine to commit in one phase.
     */
    public void commit_one_phase() throws RemoteException {
        try {
            current().engine.commit(tx, true);
        } catch (XAException e) {
            throw remote("commit_one_phase", e);
        }
    }

    public void rollback() throws RemoteException {
        try {
            current().engine.rollback(tx);
        } catch (XAException e) {
            throw remote("rollback", e);
        }
    }

    public void forget() throws RemoteException {
        try {
            current().engine.forget(tx);
        } catch (XAException e) {
            throw remote("forget", e);
        }
    }

    /**
     * The message is the step and the numeric code, such as "commit: " followed by the code. Codes
     * are checked in this order: heuristic mixed, heuristic hazard, the rollback range, then
     * anything else. Only that last case keeps the XAException as its cause.
     */
    private static RemoteException remote(String op, XAException e) {
        String msg = op + ": " + e.errorCode;
        if (e.errorCode == XAException.XA_HEURMIX) {
            return new HeuristicMixed(msg);
        }
        if (e.errorCode == XAException.XA_HEURHAZ) {
            return new HeuristicHazard(msg);
        }
        if (e.errorCode >= XAException.XA_RBBASE && e.errorCode <= XAException.XA_RBEND) {
            return new TransactionRolledbackException(msg);
        }
        return new RemoteException(msg, e);
    }

    /**
     * A registered remote resource, seen by the engine as an XAResource.
     */
    private static class ResourceXA implements XAResource {
        private Resource resource;

        ResourceXA(Resource resource) {
            this.resource = resource;
        }

        /**
         * Vote 1 is thrown as XA_RBROLLBACK so the engine rolls back. Vote 2 answers XA_RDONLY,
         * and any other value, 0 included, answers XA_OK. A failed remote call becomes XAER_RMERR
         * with the RemoteException as cause.
         */
        public int prepare(Xid xid) throws XAException {
            int vote;
            try {
                vote = resource.prepare();
            } catch (RemoteException e) {
                throw xa(XAException.XAER_RMERR, e);
            }
            if (vote == 1) {
                throw new XAException(XAException.XA_RBROLLBACK);
            }
            return vote == 2 ? XA_RDONLY : XA_OK;
        }

        public void commit(Xid xid, boolean onePhase) throws XAException {
            try {
                if (onePhase) {
                    resource.commit_one_phase();
                } else {
                    resource.commit();
                }
            } catch (RemoteException e) {
                throw xa(XAException.XAER_RMERR, e);
            }
        }

        public void rollback(Xid xid) throws XAException {
            try {
                resource.rollback();
            } catch (RemoteException e) {
                throw xa(XAException.XAER_RMERR, e);
            }
        }

        public void forget(Xid xid) throws XAException {
            try {
                resource.forget();
            } catch (RemoteException e) {
                throw xa(XAException.XAER_RMERR, e);
            }
        }

        /**
         * start and end do nothing; the remote resource is driven only by prepare, commit,
         * rollback and forget.
         */
        public void start(Xid xid, int flags) {
        }

        public void end(Xid xid, int flags) {
        }

        /**
         * Identity comparison, so the engine treats each registration as a resource manager of its
         * own.
         */
        public boolean isSameRM(XAResource other) {
            return other == this;
        }

        /**
         * No transaction ids are reported for recovery.
         */
        public Xid[] recover(int flag) {
            return new Xid[0];
        }

        public int getTransactionTimeout() {
            return 0;
        }

        /**
         * Timeouts are neither reported (0) nor accepted (false).
         */
        public boolean setTransactionTimeout(int seconds) {
            return false;
        }

        /**
         * XAException has no constructor that takes a cause, so the cause is attached with
         * initCause.
         */
        private static XAException xa(int code, Exception cause) {
            XAException e = new XAException(code);
            e.initCause(cause);
            return e;
        }
    }
}
