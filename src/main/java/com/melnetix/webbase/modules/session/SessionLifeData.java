package com.melnetix.webbase.modules.session;

import com.melnetix.webbase.core.ServerSession;
import com.melnetix.webbase.util.buf.TimeStamp;

import java.io.Serializable;

/**
 * The times of a session that changed only in its last access, sent to its backup node.
 */
public class SessionLifeData implements Serializable {
    private String context;
    private String id;
    private TimeStamp timeStamp;

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setTimeStamp(TimeStamp timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** Gives the backup copy the last access time and max inactive interval of the main copy. */
    public void updateSessionLife(ServerSession sess) {
        sess.getTimeStamp().touch(timeStamp.getLastAccessedTime());
        sess.getTimeStamp().setMaxInactiveInterval(timeStamp.getMaxInactiveInterval());
    }

    public String toString() {
        return "[SessionLifeData context=" + context + ",id=" + id + "]";
    }
}
