package com.melnetix.webbase.util.requestreply;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Numbers the requests sent through its handler and waits for the replies to those that want one.
 */
public class RequestRegistry {
    /** Time-out of a request that names none, in seconds. */
    public static final int DEFAULT_TIMEOUT = 30;

    private int m_nextId;
    private RequestHandler m_handler;
    private Hashtable m_pending = new Hashtable();

    /** firstId: the id of the first request. */
    public RequestRegistry(int firstId) {
        m_nextId = firstId;
    }

    public void setRequestHandler(RequestHandler handler) {
        m_handler = handler;
    }

    /** A request waiting for its reply. */
    static class Slot {
        Reply reply;
        IOException failure;
    }

    /**
     * Sends the request; returns null if it wants no reply, else its reply once it came. A send that
     * fails gives a TransportException, no reply within the time-out a TimeoutException.
     */
    public Reply request(Request request) throws TimeoutException {
        Slot slot = null;
        Integer id;
        synchronized (this) {
            id = Integer.valueOf(m_nextId++);
        }
        request.setId(id.intValue());
        if (request.isReplyRequired()) {
            slot = new Slot();
            m_pending.put(id, slot);
        }
        try {
            m_handler.performRequest(request);
        } catch (RuntimeException e) {
            m_pending.remove(id);
            throw new TransportException(e.toString());
        }
        if (slot == null) return null;
        long timeout = (request.getTimeout() > 0 ? request.getTimeout() : DEFAULT_TIMEOUT) * 1000L;
        long end = System.currentTimeMillis() + timeout;
        synchronized (slot) {
            while (slot.reply == null && slot.failure == null) {
                long left = end - System.currentTimeMillis();
                if (left <= 0) break;
                try {
                    slot.wait(left);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        m_pending.remove(id);
        if (slot.reply != null) return slot.reply;
        if (slot.failure != null) throw new TransportException(slot.failure.getMessage());
        throw new TimeoutException("no reply to " + request + " within " + timeout + " ms");
    }

    /** Hands a received reply to the request waiting for it; a late reply is dropped. */
    public void setReply(Reply reply) {
        Slot slot = (Slot) m_pending.remove(Integer.valueOf(reply.getId()));
        if (slot == null) return;
        synchronized (slot) {
            slot.reply = reply;
            slot.notifyAll();
        }
    }

    /** Ends every waiting request with the given failure. */
    public void cancelAllRequests(Exception e) {
        Object[] slots;
        synchronized (m_pending) {
            slots = m_pending.values().toArray();
            m_pending.clear();
        }
        for (int i = 0; i < slots.length; i++) {
            Slot slot = (Slot) slots[i];
            synchronized (slot) {
                slot.failure = e instanceof IOException ? (IOException) e : new IOException(e.toString());
                slot.notifyAll();
            }
        }
    }
}
