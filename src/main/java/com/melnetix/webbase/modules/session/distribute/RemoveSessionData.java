/*
 * Carries a session context and id, written by Externalizable as two UTF strings, context first
 * and then id, and read back in that same order. The public no-argument constructor lets
 * deserialization create the instance before readExternal fills it.
 */
package com.melnetix.webbase.modules.session.distribute;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

class RemoveSessionData implements Externalizable {
    private String m_id;
    private String m_ctx;

    public RemoveSessionData () {
    }

    public RemoveSessionData (String ctx, String id) {
        m_ctx = ctx;
        m_id  = id;
    }

    public void setContext (String ctx) {
        m_ctx = ctx;
    }

    public String getContext () {
        return m_ctx;
    }

    public void setId (String id) {
        m_id = id;
    }
    public String getId () {
        return m_id;
    }

    public void writeExternal (ObjectOutput out)
    throws IOException {
        // writeUTF throws NullPointerException on a null string, so both fields must be set before
        // writing, and this order must match readExternal.
        out.writeUTF(m_ctx);
        out.writeUTF(m_id);
    }

    public void readExternal (ObjectInput in)
    throws IOException, ClassNotFoundException {
        m_ctx = in.readUTF();
        m_id  = in.readUTF();
    }
    public String toString () {
        // For context "/app" and id "abc" this gives [RemoveSession context=/app,id=abc].
        return new StringBuffer()
            .append("[RemoveSession context=")
            .append(m_ctx)
            .append(",id=")
            .append(m_id)
            .append("]").toString();
    }
}
