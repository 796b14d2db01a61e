package com.melnetix.webbase.modules.server;

import com.melnetix.webbase.core.BaseInterceptor;
import com.melnetix.webbase.core.ContextManager;
import com.melnetix.webbase.core.WebbaseException;
import com.melnetix.webbase.util.net.PoolTcpEndpoint;

import java.net.InetAddress;

/**
 * A module that listens on a TCP address and port through a PoolTcpEndpoint from engine start to
 * engine shutdown.
 */
public abstract class PoolTcpConnector extends BaseInterceptor {
    protected PoolTcpEndpoint ep;
    private int port;
    private InetAddress address;
    private int soLinger = -1;

    public void setPort(int port) {
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    /** The address to listen on; null for all. */
    public void setAddress(InetAddress address) {
        this.address = address;
    }

    public InetAddress getAddress() {
        return address;
    }

    public void setSoLinger(int soLinger) {
        this.soLinger = soLinger;
    }

    /** Sets the endpoint's connection handler up, before it listens. */
    protected abstract void localInit() throws Exception;

    public void engineStart(ContextManager cm) throws WebbaseException {
        ep = new PoolTcpEndpoint();
        ep.setPort(port);
        ep.setAddress(address);
        ep.setSoLinger(soLinger);
        try {
            localInit();
            ep.startEndpoint();
        } catch (Exception e) {
            throw new WebbaseException(e);
        }
        log("Listening on " + (address == null ? "*" : address.getHostAddress()) + ":" + port);
    }

    public void engineShutdown(ContextManager cm) throws WebbaseException {
        if (ep != null) ep.stopEndpoint();
    }
}
