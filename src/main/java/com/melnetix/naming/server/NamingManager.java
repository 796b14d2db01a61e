package com.melnetix.naming.server;

import org.jnp.interfaces.NamingContext;
import org.jnp.server.Main;

/**
 * Runs a naming server and serves it on a port.
 */
public class NamingManager extends Main {

    public void start() throws Exception {
        if (theServer == null) {
            theServer = new NamingServer();
            NamingContext.setLocal(theServer);
        }
        super.start();
    }
}
