package com.melnetix.webbase.util.requestreply;

import com.melnetix.webbase.util.dump.Dumpable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request message: its id and whether a reply is awaited travel with it; the receiver answers
 * with the reply made by createReply().
 */
public abstract class Request implements Dumpable {
    private int m_id;
    private boolean m_replyRequired;
    private int m_timeout;
    private transient ReplyHandler m_replyHandler;

    /** timeout in seconds, 0 for the registry's default. */
    public Request(int timeout, boolean replyRequired) {
        m_timeout = timeout;
        m_replyRequired = replyRequired;
    }

    public int getId() {
        return m_id;
    }

    void setId(int id) {
        m_id = id;
    }

    public int getTimeout() {
        return m_timeout;
    }

    public boolean isReplyRequired() {
        return m_replyRequired;
    }

    void setReplyHandler(ReplyHandler handler) {
        m_replyHandler = handler;
    }

    /** The reply to this request, bound to its id and to the connection it came on. */
    public Reply createReply() {
        Reply reply = createReplyInstance();
        reply.setId(m_id);
        reply.setReplyHandler(m_replyHandler);
        return reply;
    }

    protected abstract Reply createReplyInstance();

    public abstract void accept(RequestVisitor visitor);

    public void writeContent(DataOutputStream out) throws IOException {
        out.writeInt(m_id);
        out.writeBoolean(m_replyRequired);
    }

    public void readContent(DataInputStream in) throws IOException {
        m_id = in.readInt();
        m_replyRequired = in.readBoolean();
    }

    public String toString() {
        return "id=" + m_id + ",replyRequired=" + m_replyRequired;
    }
}
