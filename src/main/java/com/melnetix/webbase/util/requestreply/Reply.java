package com.melnetix.webbase.util.requestreply;

import com.melnetix.webbase.util.dump.Dumpable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The answer to a request, carrying the request's id, whether it went well and the error if not.
 */
public abstract class Reply implements Dumpable {
    private int m_id;
    private boolean m_ok;
    private String m_error;
    private transient ReplyHandler m_replyHandler;

    public int getId() {
        return m_id;
    }

    void setId(int id) {
        m_id = id;
    }

    void setReplyHandler(ReplyHandler handler) {
        m_replyHandler = handler;
    }

    public boolean isOk() {
        return m_ok;
    }

    public void setOk(boolean ok) {
        m_ok = ok;
    }

    public void setException(Exception e) {
        m_error = e.toString();
    }

    public Exception getException() {
        return new Exception(m_error);
    }

    /** Sends this reply back on the connection the request came on. */
    public void send() {
        m_replyHandler.performReply(this);
    }

    public void writeContent(DataOutputStream out) throws IOException {
        out.writeInt(m_id);
        out.writeBoolean(m_ok);
        out.writeUTF(m_error == null ? "" : m_error);
    }

    public void readContent(DataInputStream in) throws IOException {
        m_id = in.readInt();
        m_ok = in.readBoolean();
        m_error = in.readUTF();
    }

    public String toString() {
        return "id=" + m_id + ",ok=" + m_ok;
    }
}
