/*
 * Holds the replication state of one distributed session: whether it is new, whether this copy is
 * the backup, the main and backup cluster nodes, the last error code and the last replication
 * time. Each value is set and read through plain accessors, and touch stamps the time from the
 * system clock.
 */
package com.melnetix.webbase.modules.session.distribute;

import com.melnetix.webbase.modules.cluster.ClusterNode;

public class DistributedSessionInfo {
    public static final String DSESSION_INFO_NOTE = "dsession.info";

    /**
     * Starts true, so a freshly built instance reports itself as new until setNew(false) is
     * called.
     */
    private boolean m_new = true;
    private boolean m_isBackup;

    private ClusterNode m_mnode;
    private ClusterNode m_bnode;

    private int m_lastError;

    /**
     * Milliseconds since the epoch as given by System.currentTimeMillis in touch; stays zero until
     * set.
     */
    private long m_reptime;

    public DistributedSessionInfo() {

    }

    public void setNew(boolean val) {
        this.m_new = val;
    }

    public boolean isNew() {
        return this.m_new;
    }

    public void setBackup(boolean val) {
        this.m_isBackup = val;
    }

    public boolean isBackup() {
        return this.m_isBackup;
    }

    public void setMainNode(ClusterNode val) {
        this.m_mnode = val;
    }

    public ClusterNode getMainNode() {
        return this.m_mnode;
    }

    public void setBackupNode(ClusterNode val) {
        this.m_bnode = val;
    }

    public ClusterNode getBackupNode() {
        return this.m_bnode;
    }

    public void setLastError(int val) {
        this.m_lastError = val;
    }

    public int getLastError() {
        return this.m_lastError;
    }

    public void setLastReplicateTime(long val) {
        this.m_reptime = val;
    }

    public long getLastReplicateTime() {
        return this.m_reptime;
    }

    /**
     * Records the current moment as the last replication time, overwriting any earlier value.
     */
    public void touch() {
        setLastReplicateTime(System.currentTimeMillis());
    }
}
