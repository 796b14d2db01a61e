/*
 * A serializable holder for one connection channel's settings, with every value kept as a String.
 * Six fields start with defaults: enabled "yes", type "http", port "8008", prefix "/", thread
 * timeout "300" and compress "off". The other ten fields stay null until a setter fills them.
 * Every getter returns the field as stored, and every setter stores its argument unchanged,
 * including null or text that is not a number, so any checking or parsing has to happen in the
 * code that reads these values.
 */
package com.melnetix.deployment;

import java.io.Serializable;

public class ConnChnl implements Serializable {
    /**
     * The default values apply to objects made with the no-arg constructor until a setter replaces
     * them.
     */
    private String channelEnabled = "yes";
    private String connType = "http";
    private String connPort = "8008";
    private String prefix = "/";
    private String threadtimeout = "300";
    /**
     * Fields from here on have no initializer, so a getter returns null for any of them that was
     * never set.
     */
    private String clienttimeout;
    private String numthreads;
    private String queuesize;
    private String compress = "off";
    private String prefixHint;
    private String sessionAffinity;
    private String authKey;
    private String bindAddress;
    /**
     * This field is not transient, so it is part of the object's serialized form along with every
     * other field.
     */
    private String keyStorePassword;
    private String clientAuthentication;
    private String keyStoreLocation;

    /**
     * Leaves all the field initializers in effect; nothing else is set up.
     */
    public ConnChnl() {
    }

    public String getChannelEnabled() {
        return channelEnabled;
    }

    public String getClienttimeout() {
        return clienttimeout;
    }

    public String getConnPort() {
        return connPort;
    }

    public String getConnType() {
        return connType;
    }

    public String getNumthreads() {
        return numthreads;
    }

    public String getQueuesize() {
        return queuesize;
    }

    public String getThreadtimeout() {
        return threadtimeout;
    }

    public void setChannelEnabled(String channelEnabled) {
        this.channelEnabled = channelEnabled;
    }

    public void setClienttimeout(String clienttimeout) {
        this.clienttimeout = clienttimeout;
    }

    public void setConnPort(String connPort) {
        this.connPort = connPort;
    }

    public void setConnType(String connType) {
        this.connType = connType;
    }

    public void setNumthreads(String numthreads) {
        this.numthreads = numthreads;
    }

    public void setQueuesize(String queuesize) {
        this.queuesize = queuesize;
    }

    public String getCompress() {
        return compress;
    }

    public void setCompress(String compress) {
        this.compress = compress;
    }

    public void setThreadtimeout(String threadtimeout) {
        this.threadtimeout = threadtimeout;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefixHint() {
        return prefixHint;
    }

    public void setPrefixHint(String prefixHint) {
        this.prefixHint = prefixHint;
    }

    public String getSessionAffinity() {
        return sessionAffinity;
    }

    public void setSessionAffinity(String sessionAffinity) {
        this.sessionAffinity = sessionAffinity;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getBindAddress() {
        return bindAddress;
    }

    public void setBindAddress(String bindAddress) {
        this.bindAddress = bindAddress;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword(String keyStorePassword) {
        this.keyStorePassword = keyStorePassword;
    }

    public String getClientAuthentication() {
        return clientAuthentication;
    }

    public void setClientAuthentication(String clientAuthentication) {
        this.clientAuthentication = clientAuthentication;
    }

    public String getKeyStoreLocation() {
        return keyStoreLocation;
    }

    public void setKeyStoreLocation(String keyStoreLocation) {
        this.keyStoreLocation = keyStoreLocation;
    }
}
