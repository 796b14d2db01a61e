package com.melnetix.security.propagation;

import com.melnetix.security.context.SecurityContext;

/**
 * SecuritySender interface.
 */
public interface SecuritySender {
    
    /**
     * Purpose:<br>
     * Called to give a PropagationSender an opportunity to add something to the security context
     * before returning it to the caller.
     *
     * Modifies:<br>
     * None<br>
     *
     * Returns:<br>
     * SecurityContext to modify
     *
     * Throws:<br>
     * None<br>
     */
    public SecurityContext sending_request(int messageId);
    
    /**
     * Purpose:<br>
     * Propagates SecurityContext information from the incoming reply.
     *
     * Modifies:<br>
     * <br>
     *
     * Returns:<br>
     * None<br>
     *
     * Throws:<br>
     * None<br>
     */
    public void received_reply(int messageId,
            SecurityContext returnedSc);
}
