package com.melnetix.common;

/**
 * Constants shared by the server's parts.
 */
public class GlobalConstant {

    /** Default maximum number of pooled entity instances. */
    public static final int TEAS_EJB_DEFAULT_MAX_POOL_SIZE = 100;
}
