/*
 * Empty type returned by getBootstrapLoadState; it holds no state.
 */
package com.melnetix.tongServer.bootstrap;

public class BootstrapLoadState {
}
