package com.melnetix.teas.service;

import javax.naming.Context;

/**
 * Base of the teas services: init, start and stop hand over to doInit, doStart and doStop.
 */
public abstract class AbsServiceImpl implements Service {

    private String name = null;

    public void init(Context ctx) throws ServiceException {
        doInit(ctx);
    }

    public void start() throws ServiceException {
        doStart();
    }

    public void stop() throws ServiceException {
        doStop();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    protected abstract void doInit(Context ctx) throws ServiceException;

    protected abstract void doStart() throws ServiceException;

    protected abstract void doStop() throws ServiceException;
}
