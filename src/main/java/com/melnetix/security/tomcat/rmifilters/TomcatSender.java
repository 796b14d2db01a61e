package com.melnetix.security.tomcat.rmifilters;

import com.melnetix.security.context.SecurityContext;
import com.melnetix.security.context.SecurityCurrent;
import com.melnetix.security.propagation.SecuritySender;

/**
 * TomcatSender class.
 *
 */
public class TomcatSender implements SecuritySender {
    
    /**
     * TomcatSender class constructor.
     */
    public TomcatSender() {
    }
    
    /**
     * Get the SecurityContext that should be propagated to next receiver.
     */
    public SecurityContext sending_request(int messageId) {
        SecurityContext sc = null;
        if (sc == null)
            sc = SecurityCurrent.getSecurityContext();
        return sc;
    }
    
    /**
     * Ignores the SecurityContext of the incoming reply.
     */
    public void received_reply(int messageId, SecurityContext returnedSc) {
        return;
    }
    
}
