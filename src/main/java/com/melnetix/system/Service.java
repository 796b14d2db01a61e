/*
 * A lifecycle contract: create and start may throw, while stop and destroy may not.
 */
package com.melnetix.system;

public interface Service {

    public void create() throws Exception;
    public void start() throws Exception;
    public void stop();
    public void destroy();
}
