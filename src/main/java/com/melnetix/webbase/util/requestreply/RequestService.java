package com.melnetix.webbase.util.requestreply;

/**
 * Serves the requests a RequestServiceRegistry dispatches.
 */
public interface RequestService {

    void serviceRequest(Request request);
}
