package com.melnetix.webbase.util.requestreply;

import java.util.Vector;

/**
 * Hands each received request to the registered services; their replies go out through the reply
 * handler.
 */
public class RequestServiceRegistry {
    private ReplyHandler m_replyHandler;
    private Vector m_services = new Vector();

    public void setReplyHandler(ReplyHandler handler) {
        m_replyHandler = handler;
    }

    public void addRequestService(RequestService service) {
        m_services.addElement(service);
    }

    public void dispatch(Request request) {
        request.setReplyHandler(m_replyHandler);
        Object[] services = m_services.toArray();
        for (int i = 0; i < services.length; i++)
            ((RequestService) services[i]).serviceRequest(request);
    }
}
