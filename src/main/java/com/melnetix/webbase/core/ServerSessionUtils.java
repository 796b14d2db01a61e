package com.melnetix.webbase.core;

/**
 * Sets a session's state without calling the modules' sessionState hooks.
 */
public class ServerSessionUtils {
    public static void setState(ServerSession session, int state) {
        session.state = state;
    }
}
