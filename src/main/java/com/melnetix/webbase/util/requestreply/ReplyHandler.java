package com.melnetix.webbase.util.requestreply;

/**
 * Sends a reply back, for Reply.send().
 */
public interface ReplyHandler {

    void performReply(Reply reply);
}
