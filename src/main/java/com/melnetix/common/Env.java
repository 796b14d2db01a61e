package com.melnetix.common;

/**
 * Facts about the environment the server runs in.
 */
public class Env {

    /**
     * Whether names are served by CosNaming over IIOP: only when its host is configured with
     * david.CosNaming.default_host.
     */
    public static boolean isDavid() {
        return System.getProperty("david.CosNaming.default_host") != null;
    }
}
