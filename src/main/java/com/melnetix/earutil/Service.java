package com.melnetix.earutil;

/**
 * Life cycle of a deployer service.
 */
public interface Service {

    public void init() throws Exception;

    public void start() throws Exception;

    public void stop();

    public void destroy();
}
