package com.melnetix.webbase.util.buf;

import java.io.Serializable;

/**
 * Creation and access times (ms) and the max inactive interval (ms) of a session.
 */
public class TimeStamp implements Serializable {
    private long creationTime;
    private long lastAccessedTime;
    private long maxInactiveInterval = -1;
    private long lastPersistingTime;
    private boolean isNew = true;
    private boolean isValid = true;

    public long getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(long time) {
        creationTime = time;
        lastAccessedTime = time;
    }

    public long getLastAccessedTime() {
        return lastAccessedTime;
    }

    /** Records an access at the given time. */
    public void touch(long time) {
        lastAccessedTime = time;
    }

    public long getMaxInactiveInterval() {
        return maxInactiveInterval;
    }

    public void setMaxInactiveInterval(long interval) {
        maxInactiveInterval = interval;
    }

    public long getLastPersistingTime() {
        return lastPersistingTime;
    }

    public void setLastPersistingTime(long time) {
        lastPersistingTime = time;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean b) {
        isNew = b;
    }

    public boolean isValid() {
        return isValid;
    }

    public void setValid(boolean b) {
        isValid = b;
    }

    /** True when a positive interval has passed since the last access. */
    public boolean isExpired(long now) {
        return maxInactiveInterval > 0 && lastAccessedTime + maxInactiveInterval < now;
    }
}
