/*
 * Keeps one open branch per connection in current: start sets it, end and prepare only check the
 * Xid against it, and commit or rollback run the connection's commit or rollback and then clear
 * it. A failed commit or rollback is reported to the owning XAConnectionImpl and rethrown as
 * XAER_RMERR with the SQLException as cause.
 */
package com.melnetix.teas.jdbc_xa;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;
import javax.transaction.xa.Xid;

/**
 * XA emulated on one driver connection: a branch is the connection's local transaction, prepare
 * always votes yes, commit and rollback act on the connection.
 */
class XAResourceImpl implements XAResource {

    private XAConnectionImpl xac;
    private Connection actConn;
    private XADataSourceImpl xads;
    /** The branch the connection works for, null between transactions. */
    private Xid current = null;
    private int timeout = 0;

    XAResourceImpl(XAConnectionImpl xac, Connection actConn, XADataSourceImpl xads) {
        this.xac = xac;
        this.actConn = actConn;
        this.xads = xads;
    }

    /**
     * A new branch is refused while another one is open; TMJOIN and TMRESUME go back to it.
     */
    public void start(Xid xid, int flags) throws XAException {
        // Joining or resuming needs the same Xid to be open already; an unknown or different one
        // gives XAER_NOTA.
        if (flags == TMJOIN || flags == TMRESUME) {
            if (current == null || !current.equals(xid)) {
                throw new XAException(XAException.XAER_NOTA);
            }
            return;
        }
        // A plain start with the Xid already open is accepted again; with another Xid, say B while
        // A is open, it gives XAER_OUTSIDE.
        if (current != null && !current.equals(xid)) {
            throw new XAException(XAException.XAER_OUTSIDE);
        }
        current = xid;
    }

    public void end(Xid xid, int flags) throws XAException {
        check(xid);
    }

    public int prepare(Xid xid) throws XAException {
        check(xid);
        return XA_OK;
    }

    public void commit(Xid xid, boolean onePhase) throws XAException {
        check(xid);
        try {
            actConn.commit();
        } catch (SQLException e) {
            xac.notifyError(e);
            throw xa(XAException.XAER_RMERR, e);
        } finally {
            // Cleared even when the commit fails, so a new branch can start afterwards.
            current = null;
        }
    }

    public void rollback(Xid xid) throws XAException {
        check(xid);
        try {
            actConn.rollback();
        } catch (SQLException e) {
            xac.notifyError(e);
            throw xa(XAException.XAER_RMERR, e);
        } finally {
            current = null;
        }
    }

    public void forget(Xid xid) throws XAException {
        // Clears the branch whatever Xid is given.
        current = null;
    }

    public boolean isSameRM(XAResource xares) throws XAException {
        // Only this very object counts as the same resource manager, so two connections of one
        // data source are never joined.
        return xares == this;
    }

    public Xid[] recover(int flag) throws XAException {
        return new Xid[0];
    }

    public int getTransactionTimeout() throws XAException {
        return timeout;
    }

    public boolean setTransactionTimeout(int seconds) throws XAException {
        timeout = seconds;
        return true;
    }

    private void check(Xid xid) throws XAException {
        if (current == null || !current.equals(xid)) {
            throw new XAException(XAException.XAER_NOTA);
        }
    }

    private static XAException xa(int code, Exception cause) {
        XAException e = new XAException(code);
        e.initCause(cause);
        return e;
    }
}
