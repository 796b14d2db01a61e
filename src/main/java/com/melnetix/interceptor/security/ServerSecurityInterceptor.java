package com.melnetix.interceptor.security;

/**
 * The server side of security propagation over JRMP.
 */
public class ServerSecurityInterceptor {

    /**
     * Identifies the security context among the service contexts of a call.
     */
    public static final int SEC_CTX_ID = 2500;
}
