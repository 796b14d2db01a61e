/*
 * Builds the JMX ObjectNames of the teas domain: fixed names for the database and JMS server
 * services, per-name ones for datasources and foreign JMS objects, and a pattern that matches
 * every datasource.
 */
package com.melnetix.teas.jmx;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * The MBean names of the teas services, datasources and foreign JMS objects.
 */
public class TeasObjectName {

    public static final String DOMAIN = "teas";

    public static ObjectName databaseService() {
        return name(DOMAIN + ":type=service,name=database");
    }

    public static ObjectName datasource(String name) {
        // The name is quoted, so a datasource called a,b becomes name="a,b" and cannot break the
        // key list.
        return name(DOMAIN + ":type=datasource,name=" + ObjectName.quote(name));
    }

    public static ObjectName allDatasources() {
        return name(DOMAIN + ":type=datasource,*");
    }

    public static ObjectName jmsserverService() {
        return name(DOMAIN + ":type=service,name=jmsserver");
    }

    public static ObjectName foreignJMSServer(String name) {
        return name(DOMAIN + ":type=ForeignJMSServer,name=" + ObjectName.quote(name));
    }

    public static ObjectName foreignJMSConnectionFactory(String name) {
        return name(DOMAIN + ":type=ForeignJMSConnectionFactory,name=" + ObjectName.quote(name));
    }

    public static ObjectName foreignJMSDestination(String name) {
        return name(DOMAIN + ":type=ForeignJMSDestination,name=" + ObjectName.quote(name));
    }

    private static ObjectName name(String s) {
        try {
            return ObjectName.getInstance(s);
        } catch (MalformedObjectNameException e) {
            // A malformed name becomes an unchecked IllegalArgumentException, so callers need no
            // checked exception handling.
            throw new IllegalArgumentException(e.getMessage());
        }
    }
}
