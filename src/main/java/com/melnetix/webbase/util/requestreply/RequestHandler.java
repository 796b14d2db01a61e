package com.melnetix.webbase.util.requestreply;

/**
 * Sends a request out, for a RequestRegistry.
 */
public interface RequestHandler {

    void performRequest(Request request);
}
