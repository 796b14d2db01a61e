/*
 * Wraps one pooled XAConnection with the state Pool keeps for it: user, count of open handles,
 * bound transaction and expiry time. Pool registers each item bound to a transaction as that
 * transaction's Synchronization. When the transaction ends, afterCompletion hands it to
 * freeConnections, which puts the item back on the free list only if its open count is zero.
 * enlistConnection is a second route into a transaction and records it in a separate field.
 */
package com.melnetix.teas.dbm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.transaction.api.ResourceManagerEvent;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;

public class PoolItem implements ResourceManagerEvent, Synchronization
{
    public final static int CHECK_ON_TIMES = 5;
    private static int count = 0;

    public XAConnection xaConn;
    public String user;
    public int open;
    public Transaction tx; // transaction this connection is bound to
    public Transaction enlistedInTx; // in case this connection was enlisted to support trans that was not started
    public long lMaxAgeMillis;
    public int number;
    private Pool pool;                   // the underlying pool
    private LogChannel logger = null;

    public PoolItem(Pool pool,XAConnection xaConn, String user,long maxAge)
    {
        this.pool = pool;
        this.xaConn = xaConn;
        this.user = user;
        this.open = 0;
        // Absolute deadline: created at 1000 ms with maxAge 500, it is 1500. check4MaxAge destroys
        // a free item once the clock passes it.
        lMaxAgeMillis = System.currentTimeMillis() + maxAge;
        number = count++;
        logger = Logger.getCentralLogger().getChannel("Tongserver");
    }

    public String toString() {
        return new Integer(number).toString();
    }

    public void enlistConnection(Transaction tx) throws SystemException
    {
        try
        {
                Connection con = xaConn.getConnection();
                con.setAutoCommit(false);
                this.enlistedInTx = tx;
                tx.enlistResource(xaConn.getXAResource());
         }
         catch(RollbackException rbe)
         {
             throw new SystemException(
                     "Unexpected RollbackException exception: " +rbe.getMessage());
         }
         catch (SQLException sqle)
         {
                  throw new SystemException(
                          "Unexpected SQL exception: " + sqle.getMessage());
         }
    }

    public void beforeCompletion()
    {
    }

    public void afterCompletion(int status)
    {
        // With tx unset, the item was joined through enlistConnection, so the transaction in
        // enlistedInTx is freed instead.
        if (tx == null) // enlisting?
          logger.write(3, "NO TX!");
        //just to be sure: tell the pool
        pool.freeConnections(tx == null ? enlistedInTx : tx);
    }

}
