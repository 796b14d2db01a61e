package com.melnetix.webbase.util.requestreply;

/**
 * Visitor of requests by type; each protocol adds its own visit methods.
 */
public interface RequestVisitor {

    void visitGenericRequest(GenericRequest request);
}
