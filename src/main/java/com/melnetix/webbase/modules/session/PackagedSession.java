/*
 * Carries one whole session between nodes. setSession captures the id, the timestamp and the
 * attribute table from the live session. Because the table is transient, writeObject serialises it
 * into attributeBytes just before the default field write. On the receiving side, setupSessionData
 * deserialises those bytes with the context's class loader and copies the received times onto the
 * local session.
 */
package com.melnetix.webbase.modules.session;

import com.melnetix.webbase.core.ServerSession;
import com.melnetix.webbase.modules.cluster.ClusterNode;
import com.melnetix.webbase.util.buf.TimeStamp;
import com.melnetix.webbase.util.dump.Dumpalizer;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Hashtable;

/**
 * A whole session sent to its backup node: context path, id, times, the sending node, and the
 * attributes as bytes, read back with the web application's class loader.
 */
public class PackagedSession implements Serializable {
    private String context;
    private ClusterNode source;
    private String id;
    private TimeStamp timeStamp;
    private transient Hashtable attributes;
    private byte[] attributeBytes;

    public void setContext(String context) {
        this.context = context;
    }

    public String getContext() {
        return context;
    }

    public void setSource(ClusterNode source) {
        this.source = source;
    }

    public ClusterNode getSource() {
        return source;
    }

    public String getId() {
        return id;
    }

    public void setSession(ServerSession sess) {
        id = sess.getId().toString();
        timeStamp = sess.getTimeStamp();
        attributes = sess.getAttributes();
    }

    /** Gives the session the received times and attributes. */
    public void setupSessionData(ServerSession sess) throws IOException {
        ClassLoader loader = sess.getContext().getClassLoader();
        // Falls back to this class's own loader when the context has none, so that attribute
        // classes of the web application still resolve.
        Hashtable h = (Hashtable) Dumpalizer.getObject(attributeBytes,
                loader != null ? loader : getClass().getClassLoader());
        sess.setAttributes(h);
        TimeStamp ts = sess.getTimeStamp();
        // setCreationTime also resets the last access time, so the creation time is set first and
        // the received last access is touched in after it.
        ts.setCreationTime(timeStamp.getCreationTime());
        ts.touch(timeStamp.getLastAccessedTime());
        ts.setMaxInactiveInterval(timeStamp.getMaxInactiveInterval());
        ts.setNew(timeStamp.isNew());
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        attributeBytes = Dumpalizer.getByteArray(attributes);
        out.defaultWriteObject();
    }

    public String toString() {
        return "[PackagedSession context=" + context + ",id=" + id + ",source=" + source + "]";
    }
}
