/*
 * Base of protocol-neutral requests; accept hands them to visitGenericRequest, the one method
 * RequestVisitor declares.
 */
package com.melnetix.webbase.util.requestreply;

/**
 * A request of no particular protocol.
 */
public abstract class GenericRequest extends Request {

    public GenericRequest(int timeout, boolean replyRequired) {
        super(timeout, replyRequired);
    }

    public void accept(RequestVisitor visitor) {
        visitor.visitGenericRequest(this);
    }
}
