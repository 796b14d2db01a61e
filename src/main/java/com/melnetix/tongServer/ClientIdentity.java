/*
 * Builds a label for a client from user and application names, adding a shared counter so two
 * identities with equal names still print differently.
 */
package com.melnetix.tongServer;

public class ClientIdentity {
    private static int saltSeed = 0;

    private static synchronized int getNextSalt() {
        saltSeed++;
        return saltSeed;
    }

    private int salt = 0;
    private String user = null;
    private String application = null;

    public ClientIdentity(String user,
                          String application) {
        this.salt = getNextSalt();
        this.user = user;
        this.application = application;
    }

    public String toString() {
        return user + "/" + application + "/" + salt;
    }
}
