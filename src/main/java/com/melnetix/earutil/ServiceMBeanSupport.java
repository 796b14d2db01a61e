/*
 * Base for JMX-managed services that move through stopped, starting, started and stopping states
 * and broadcast each change as an AttributeChangeNotification on the State attribute. Subclasses
 * override the empty initService, startService, stopService and destroyService hooks, while init,
 * start, stop and destroy guard the transitions around them. The MBean server drives registration:
 * preRegister records the server and name, and a failed registration or a deregistration ends in
 * destroy. One counter feeds every notification's sequence number as well as nextSequenceNumber.
 */
package com.melnetix.earutil;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;

import java.util.Date;

import javax.management.AttributeChangeNotification;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotificationBroadcasterSupport;
import javax.management.ObjectName;

public abstract class ServiceMBeanSupport extends NotificationBroadcasterSupport implements ServiceMBean,
        MBeanRegistration {

    // 0 = stopped, 1 = stopping, 2 = starting, 3 = started
    private int state;
    protected MBeanServer server;
    /**
     * Sequence counter shared by all notifications; each start or stop uses two numbers, so a
     * start from 0 sends 0 and 1 and leaves 2.
     */
    private int id = 0;
    protected ObjectName serviceName;
    protected static LogChannel log = Logger.getCentralLogger().getChannel("Tongserver");

    public MBeanServer getServer() {
        return server;
    }

    public int getState() {
        return state;
    }

    public abstract String getName();

    public String getStateString() {
        return states[state];
    }

    public void init() throws Exception {
        try {
            initService();
        } catch (Exception ise) {
            log.write(3, getName() + "Initialization failed." + ise);
            throw ise;
        }
    }

    public void start() throws Exception {
        // Calls made while starting, started or stopping are ignored, so startService cannot run
        // twice at once.
        if (getState() != STOPPED) { return; }
        state = STARTING;
        AttributeChangeNotification attrChangeNotification = new AttributeChangeNotification(this, id++, new Date()
                .getTime(), getName() + " starting", "State", "java.lang.Integer", new Integer(STOPPED), new Integer(
                STARTING));
        sendNotification(attrChangeNotification);

        // A failing startService rolls the state back to STOPPED and announces STARTING to STOPPED
        // before rethrowing, so the service can be started again later.
        try {
            startService();
        } catch (Exception e) {
            state = STOPPED;
            attrChangeNotification = new AttributeChangeNotification(this, id++, new Date().getTime(), getName()
                    + " stopped", "State", "java.lang.Integer", new Integer(STARTING), new Integer(STOPPED));
            sendNotification(attrChangeNotification);
            throw e;
        }
        state = STARTED;
        attrChangeNotification = new AttributeChangeNotification(this, id++, new Date().getTime(), getName()
                + " started", "State", "java.lang.Integer", new Integer(STARTING), new Integer(STARTED));
        sendNotification(attrChangeNotification);
    }

    public void stop() {
        if (getState() != STARTED) { return; }
        state = STOPPING;
        AttributeChangeNotification attrChangeNotification = new AttributeChangeNotification(this, id++, new Date()
                .getTime(), getName() + " stopping", "State", "java.lang.Integer", new Integer(STARTED), new Integer(
                STOPPING));
        sendNotification(attrChangeNotification);
        // Errors from stopService are only logged; the service still ends STOPPED and stop never
        // throws.
        try {
            stopService();
        } catch (Throwable tw) {
            log.write(3, getName() + "stop failed." + tw);
        }
        state = STOPPED;
        attrChangeNotification = new AttributeChangeNotification(this, id++, new Date().getTime(), getName()
                + " stopped", "State", "java.lang.Integer", new Integer(STOPPING), new Integer(STOPPED));
        sendNotification(attrChangeNotification);
    }

    public void destroy() {
        // stop acts only on a started service, so one left in starting or stopping reaches
        // destroyService without being stopped.
        if (getState() != STOPPED) {
            stop();
        }
        try {
            destroyService();
        } catch (Exception ex) {
            log.write(3, getName() + "destroy failed." + ex);
        }
    }

    /**
     * The name returned by the getObjectName hook, not necessarily the requested one, becomes both
     * the registered name and serviceName.
     */
    public ObjectName preRegister(MBeanServer mserver, ObjectName name) throws Exception {
        ObjectName sn = getObjectName(mserver, name);
        this.server = mserver;
        this.serviceName = sn;
        return sn;
    }

    public void postRegister(Boolean registrationDone) {
        // If the server rejected registration, the service is torn down at once.
        if (!registrationDone.booleanValue()) {
            log.write(4, "Registration is not done.So destroy it.");
            destroy();
        }
    }

    public void preDeregister() throws Exception {}

    /**
     * Unregistering always destroys, stopping a started service first.
     */
    public void postDeregister() {
        this.destroy();
    }

    /**
     * Override to choose or build the object name; the default keeps the name the caller passed.
     */
    protected ObjectName getObjectName(MBeanServer server, ObjectName name) throws MalformedObjectNameException {
        return name;
    }

    protected ObjectName getServiceName() {
        return this.serviceName;
    }

    protected void initService() throws Exception {}

    protected void startService() throws Exception {}

    protected void stopService() {}

    protected void destroyService() {}

    protected int nextSequenceNumber() {
        return id++;
    }
}
