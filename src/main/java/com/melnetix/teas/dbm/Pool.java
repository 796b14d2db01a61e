package com.melnetix.teas.dbm;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.teas.jtm.TransactionService;
import com.melnetix.teas.service.ServiceManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;

import javax.sql.XAConnection;
import javax.transaction.RollbackException;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * Pool of XA connections, kept per transaction and per XAConnection.
 *
 * @see PoolItem
 */
public class Pool
{
    /**
     * Shared by every pool; each constructor sets it again to the same channel.
     */
    private static LogChannel logger = null;
    private TransactionManager tm = null;
    /**
     * Holds items with no tx and an open count of 0, ready for reuse; check4MaxAge logs any item
     * that breaks this.
     */
    private LinkedList freeList = new LinkedList();//free Connections
    /**
     * Counts items handed out without a transaction; closeConnection lowers it when such an item
     * returns to freeList.
     */
    private int noTxCount = 0;
    /**
     * One item per transaction, so repeated opens inside the same tx share one XAConnection.
     */
    private Map tx2item = new HashMap();
    /**
     * Every live XAConnection, free or in use; its size is what isMaxSize compares against
     * maxSize.
     */
    private Map xac2item = new HashMap();
    long jdbcConnMaxAge;
    int jdbcConnCheckLevel;
    String jdbcTestStmt;
    int maxSize = 5;
    ConnectionManager cmgr;
    int fogottenExistTime = 60;
    /**
     * Seconds; 30 becomes a 30000 ms wait for a permit in openConnection.
     */
    int getConnectionTimeOut = 30;
    /**
     * Creates a new pool and starts a maintenance-thread.
     *
     * @param cmgr  the owning connection manager
     */
    public Pool(ConnectionManager cmgr)
    {
        logger = Logger.getCentralLogger().getChannel("Database Service");
        tm = ((TransactionService)ServiceManager.getTransactionService()).getTransactionManager();
        this.cmgr = cmgr;
        // Every pool starts its own keeper thread, which runs for the life of the JVM as a daemon.
        PoolKeeper pk = new PoolKeeper(this);
        pk.start();
    }

    /**
     * Reopens or creates a connection. Asks the given tx, if there is an open
     * connection.
     *
     * @param user     the user-name for the database
     * @param tx       the transaction from which to (re)open
     */
    public PoolItem openConnection(String user, Transaction tx)
            throws SQLException
    {
        PoolItem item = null;
        //check if there is an open connection

        if(tx != null){
          synchronized (this) {
    	  	while (true){
			    Object obj = tx2item.get(tx);

			    if (obj == null){
			        break;
			    }
			    else if (obj instanceof PoolItem){
				        item = (PoolItem) obj;
				        item.open++;
				        break;
			    }
    		}
          }
        }


        if (item != null)
        {
            return item;
        }

        //no open connection, reopen or create one

        try
        {
          // A permit must be held for each item that leaves the pool. It is released here if
          // creation fails, and later in freeConnections or checkForgeted.
          if (cmgr.permits.attempt(getConnectionTimeOut * 1000))
          {
            // Loops so that a free item that fails its check is destroyed and the next one is
            // tried.
            while (true)
            {
                synchronized (this)
                {
                    // newConnection returns null when the driver refuses a connection; the permit
                    // goes back before returning.
                    if (freeList.isEmpty())
                    {
                        //there are no free connections
                        item = newConnection(user, tx);
                        if( item==null)
                           cmgr.permits.release();
                        return item;
                    }

                    //there are free connections
                    item = (PoolItem) freeList.removeFirst();
                    if (item == null) {
                        System.out.println("empty PoolItem list!");
                    }
                    else if (jdbcConnCheckLevel > 0)
                    {
                        try {
                                Connection conn = item.xaConn.getConnection();
                                //test the connection

                                if (conn.isClosed())
                                {
                                    // destroyItem frees the slot in xac2item; the caller still
                                    // holds its permit for the next attempt.
                                    destroyItem(item);
                                    // forget this one
                                    continue;
                                }
                                if (jdbcConnCheckLevel == 2 || jdbcConnCheckLevel == 4)
                                {
                                    logger.write(7,"retrying connection: " + jdbcTestStmt);
                                    Statement stmnt = conn.createStatement();
                                    stmnt.execute(jdbcTestStmt);
                                    stmnt.close();
                                }
                        }catch (Exception e) {
                                 logger.write(3, "removing invalid item:" + e);
                                 destroyItem(item);
                                 // forget this one
                                 continue;
                        }
                    }
                }

                // Without a tx the item is only counted. With one it is bound so later opens find
                // it, and registered so afterCompletion hands it back.
                synchronized (this) {
                if (tx == null) {
                    noTxCount++;//don't remove later
                } else {
                    item.tx = tx;
                    tx2item.put(tx, item);
                    try {
                            // If registration fails this is only logged, and the item stays bound
                            // in tx2item.
                            tx.registerSynchronization(item);
                    } catch (RollbackException e) {
                            logger.write(4, "Poolitem registered, but tx is rollback only");
                    } catch (SystemException e) {
                            logger.write(3, "Pool: system exception from transaction manager "+e.getMessage());
                    }

                }
                item.open++;
                }
                return item;
            }
          }else
          {
              // Callers must handle null: a timeout, an interruption and an IllegalStateException
              // all return null.
              logger.write(3,"Waiting to get connection from database pool results in timeout. Please check unclosed connections.");
              return null;
          }
        }catch( IllegalStateException e) {  return null;}
          catch( InterruptedException ie ) { Thread.currentThread().interrupt(); return null; }
    }

    /**
     * Creates, registers and returns an item with open already 1. Returns null if getXAConnection
     * throws; nothing is registered then.
     */
    public PoolItem newConnection(String user, Transaction tx)
    {
        PoolItem item = null;
        logger.write(7,"add a Connection for Tx = " + tx);
        XAConnection connection = null;

        try {
              connection = cmgr.xads.getXAConnection(user, cmgr.getPassword());
              item = new PoolItem(this,connection, user,jdbcConnMaxAge);
        }catch( SQLException sqle ) {  return null; }

        // Lets cmgr hear when the handle from getConnection is closed or reports an error.
        connection.addConnectionEventListener(cmgr);
        // Only items in this map count toward the pool size and can be found by closeConnection.
        xac2item.put(connection, item);
        item.tx = tx;
        item.open++;
        if (tx == null) {
              noTxCount++;//don't remove later
        } else {
             tx2item.put(tx, item);
             try {
                    tx.registerSynchronization(item);
             }catch (RollbackException e) {
                 logger.write(4,
                            "Poolitem registered, but tx is rollback only");
             }catch (SystemException e) {
                 logger.write(3,
                              "Pool: system exception from transaction manager " +
                              e.getMessage());
             }
        }
        return item;
    }

    /**
     * Remove the given tx and its connection from the pool.
     * In fact: put the connection back to the free list for reuse.
     *
     * @param tx transaction to be removed
     */
    public void freeConnections(Transaction tx)
    {
        logger.write(7,"for Tx = " + tx);
        PoolItem piTx;
        synchronized (this) {
            piTx = (PoolItem) tx2item.remove(tx);
        }
        if (piTx == null) {
            return;
        }

        piTx.tx = null;

        //diagnostic: this should always be closed at that point
        if(piTx.open > 0)
        {
          String msg = "Connection not closed by caller found when transaction committed or rooled back.";
          // Built only to put the current stack into the log; it is never thrown.
          Exception e = new Exception( msg );
          StringWriter sw = new StringWriter();
          PrintWriter pw = new PrintWriter( sw );
          e.printStackTrace( pw );
          pw.flush();
          logger.write(4,sw.toString());
        }
        else
        {
            synchronized (this)
            {
                // The item is added before the permit is released, so a waiter that gets the
                // permit can find it.
                freeList.addLast(piTx);
            }
	        cmgr.permits.release();
        }
    }

    /**
     * Closes pooled connections or delists open ones from the current tx
     *
     * @param connection   XAConnection we want to close
     * @param flags        flags passed to delistResource
     */
    public synchronized PoolItem closeConnection(XAConnection connection,int flags)
    {
        PoolItem item = (PoolItem) xac2item.get(connection);
        if (item == null) return null;
        item.open--;
        if (item.open < 0) {
            item.open = 0;
            logger.write(4,"connection was already closed");
            return null;
        }

        if (item.tx == null && item.open > 0) {
            logger.write(3,"connection-open counter overflow");
            item.open = 0;
        }

        // if the item is inactive at a transaction
        // we can put it back to the free ones
        if(item.tx != null)
        {
            logger.write(7,"keep the Connection for tx = " + item.tx);
        }
        else{
            logger.write(7,"free the Connection");
            noTxCount--;
            freeList.addLast(item);
        }

        // This is the calling thread's current transaction, which is not necessarily item.tx.
        Transaction tx = null;
        try {
            tx = tm.getTransaction();
        }catch (NullPointerException e) {
            logger.write(3,
                         "Pool: should not be used outside an EJBServer");
        }catch (SystemException e) {
            logger.write(3,
                         "Pool: getTransaction failed:" + e);
        }

        // Delists only when the last user of the item closes while a transaction is active;
        // flags is passed through unchanged.
        if (tx != null && item.open < 1)
        {
           //no more caller
           try {
               tx.delistResource(connection.getXAResource(), flags);
           } catch (Exception e) {
               logger.write(3,
                            "Pool: Exception while delisting resource:" + e);
           }
        }

        return item;
    }

    /**
     * close the connection after max_age time is over
     */
     public synchronized void check4MaxAge(){

        synchronized(freeList){
            PoolItem pi;
            for(Iterator it = freeList.iterator();it.hasNext(); )
            {
                pi = (PoolItem)it.next();

                if( (pi.tx!=null) || (pi.open>0) )
                {
                    logger.write(3,"inconsistent PoolItem in FreeList!");
                }

                if( pi.lMaxAgeMillis < System.currentTimeMillis() )
                {
                    logger.write(7,"remove a timed out Connection");
                    // destroyItem does not touch freeList, so removal goes through the iterator to
                    // keep the list consistent during the loop.
                    it.remove();
                    destroyItem(pi);
                }
            }
       }
     }

    public synchronized void closeAllConnections(){
        // An SQLException is logged and the loop goes on; entries stay in xac2item either way.
        Iterator it = xac2item.keySet().iterator();
        while(it.hasNext()) {
            try{
               ((XAConnection) it.next()).close();
            } catch (SQLException e) {
               logger.write(3, "Pool: closing connection failed: " + e);
            }
        }

    }

    /**
     * Close the Spooled Connection and clean this PoolItem.
     */
    private void destroyItem(PoolItem pi){
        xac2item.remove(pi.xaConn);
        try {
        	// Destroying the same item twice reaches this with xaConn null; the
        	// NullPointerException is ignored.
        	pi.xaConn.close();
        } catch (SQLException e) {
        } catch (NullPointerException e) {//already closed
        }
        pi.xaConn = null;
    }

   public int getCurrentNumberOfXAConnection(){
      return xac2item.size();

   }

   boolean isEmpty() {
        boolean result = false;
        synchronized (freeList) {
            result = freeList.isEmpty();
        }
        return result;
   }

   /**
    * Counts free and in-use connections together; with maxSize 5 and five entries, this returns
    * true.
    */
   boolean isMaxSize(){

        int size = getCurrentNumberOfXAConnection();
        if(size >= maxSize) {
           // the Database pool is full
           return true;
        }
        return false;
   }
   public synchronized void checkForgeted()
   {
	  XAConnection xaConn = null;
	  PoolItem pi = null;
	  Iterator it = xac2item.keySet().iterator();
	  ArrayList removeFromItemList = new ArrayList();
	  PoolItem removeItem = null;
	  // Minutes to ms, minus the max age added at creation. lMaxAgeMillis + fogottenTimeOut is
	  // creation time plus the forgotten time. For example, 10 minutes closes items created more
	  // than 600000 ms ago.
	  long fogottenTimeOut = cmgr.getForgottenExistTime().intValue()*60L*1000L;
	  fogottenTimeOut = fogottenTimeOut - jdbcConnMaxAge;

	  // Items are collected first and destroyed afterwards, because destroyItem removes them from
	  // xac2item while this key iterator is open.
	  while(it.hasNext())
      {
        xaConn = (XAConnection)it.next();
  			pi = (PoolItem)xac2item.get(xaConn);

  			if(pi.lMaxAgeMillis + fogottenTimeOut < System.currentTimeMillis())
  			{
  			    //already found forgetted connections,need to close them.
  			    removeFromItemList.add(pi);
  			}
      }

	    for(int i=0 ;i < removeFromItemList.size(); i++)
	    {
	        try{
	               removeItem = (PoolItem)removeFromItemList.get(i);
                 if (removeItem.tx != null) tx2item.remove(removeItem.tx);
                 // Only an item in use holds a permit; a free one leaves the free list instead.
                 if (!freeList.remove(removeItem)) cmgr.permits.release();
    	  	     destroyItem(removeItem);
    	  	     logger.write(6,"Forgotton connection found after jdbc.inuseconntimeout, system closed it.");
    	  	 }catch(Exception e){logger.write(3,"Trying to close forgotten connection failed.");}
    }
    return;
  }
}
