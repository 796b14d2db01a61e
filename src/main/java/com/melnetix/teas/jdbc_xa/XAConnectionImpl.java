package com.melnetix.teas.jdbc_xa;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.XAConnection;
import javax.transaction.xa.XAResource;

/**
 * XAConnection over a single driver connection. The logical handle and the XAResource both wrap
 * the same actConn.
 */
class XAConnectionImpl
    implements XAConnection
{
    private static LogChannel logger = null;

    /**
    * implements XAConnection attributes XA declerations
    */
    XAResource xaRes = null;

    /**
    * implements Connector
    */
    Connection implConn = null;

    /**
    * Db connection
    */
    Connection actConn = null;

    /**
     * A vector of connectors which have registered with this connection
     */
    Vector eventListeners = new Vector();

    /**
    * Constructor for the XAConnectionImpl object
    * @param actConn Connection command
    * @param dataSource DataSource command
    */
    public XAConnectionImpl(Connection actConn, XADataSourceImpl dataSource)
    {
        this.actConn = actConn;
        implConn = new ConnectionImpl(this, actConn);
        // The resource works on the same physical connection as the handle, so the handle's work
        // belongs to the XA branch.
        xaRes = new XAResourceImpl(this, actConn, dataSource);
        logger = Logger.getCentralLogger().getChannel("Tongserver");
        logger.write(7,"exiting");
    }

    /**
    * javax.sql.XAConnection impl
    * @return XAResource javax.transaction.xa.XAResource
    * @throws SQLException associated with javax.sql.XAConnection exception
    */
    public XAResource getXAResource()
        throws SQLException
    {
        return xaRes;
    }

    /**
    * Get a handle to a Connection that can be used inside the
    * current transaction.
    * @return Connection java.sql.Connection
    * @throws SQLException javax.sql.XAConnection sql.Connection exception
    */
    public Connection getConnection() throws SQLException
    {
        // Every call returns the same handle; no new logical connection is created per call.
        return implConn;
    }

    /**
    * java.sql.XAConnection impl
    * @throws SQLException associated with javax.sql.XAConnection exception
    */
    public void close()
        throws SQLException
    {
        logger.write(7,"entering");
        // A second close throws NullPointerException because actConn is already null;
        // Pool.destroyItem ignores it. Once closed, getConnection and getXAResource return null.
        actConn.close();
        actConn = null;
        xaRes = null;
        implConn = null;
    }

    /**
     * Adds a listener to the list of components which want to know when
     * connections get closed or error ocur
     * @param listener javax.sql.ConnectionEventListener
     */
    public void addConnectionEventListener(ConnectionEventListener listener)
    {
        logger.write(7,"entering");
        // Duplicates are kept and each copy receives every event; removeElement drops only the
        // first match.
        eventListeners.addElement(listener);
    }

    /**
     * Removes a listener from the list. They will probably get
     * a call to connectionClosed() in the mean time
     * @param listener javax.sql.ConnectionEventListener
     */
    public void removeConnectionEventListener(ConnectionEventListener listener)
    {
        logger.write(7,"entering");
        eventListeners.removeElement(listener);
    }

    /**
     * Notify all connection listeneres we have closed the connection
     */
    public void notifyClose()
    {
        logger.write(7,"entering");
        // A copy of the list is walked, so listeners that remove themselves do not cause others
        // to be skipped. Each listener gets a new event with this XAConnection as its source.
        Object[] listeners = eventListeners.toArray();
        for (int count = 0; count < listeners.length; ++count)
        {
            ((ConnectionEventListener) listeners[count]).
                connectionClosed(new ConnectionEvent(this));
        }
    }

    /**
     * Notify all connection listeneres about an error occuring.
     */
    public void notifyError(SQLException sqle)
    {
        logger.write(7,"entering");
        // The event carries the SQLException, so listeners can tell which failure happened.
        Object[] listeners = eventListeners.toArray();
        for (int count = 0; count < listeners.length; ++count)
        {
            ((ConnectionEventListener) listeners[count]).
                      connectionErrorOccurred (new ConnectionEvent(this,sqle));
        }
    }

    /**
     * Statement events are not sent, so statement listeners are not kept.
     */
    public void addStatementEventListener(javax.sql.StatementEventListener listener)
    {
    }

    public void removeStatementEventListener(javax.sql.StatementEventListener listener)
    {
    }
}
