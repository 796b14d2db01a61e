package com.melnetix.teas.service;

import javax.naming.Context;

/**
 * A teas service: initialised with its own context, then started and stopped by the ServiceManager.
 */
public interface Service {

    public void init(Context ctx) throws ServiceException;

    public void start() throws ServiceException;

    public void stop() throws ServiceException;

    public String getName();

    public void setName(String name);
}
