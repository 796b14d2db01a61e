/*
 * Singleton that reads teas.properties once through JProp and runs the service lifecycle from it.
 * For each name in the comma list teas.services, startServices creates the class given under
 * teas.service.<name>.class. It binds that service's other keys into a new private naming context,
 * then inits, records and starts the service. Any failure stops everything recorded so far. The
 * static lookups search the recorded services in start order and find nothing before getInstance
 * has run.
 */
package com.melnetix.teas.service;

import com.melnetix.naming.interfaces.NamingContext;
import com.melnetix.naming.server.NamingServer;
import com.melnetix.teas.common.JProp;
import com.melnetix.teas.jmx.JmxService;
import com.melnetix.teas.jtm.TransactionService;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.naming.Context;

/**
 * Creates the teas services named by teas.services in teas.properties, starts them in that order
 * and stops them in reverse. Each service gets a context of its own teas.service.&lt;name&gt;.* keys.
 */
public class ServiceManager {

    private static ServiceManager instance = null;

    private Properties props;

    /** Services in the order they were started. */
    private Vector services = new Vector();

    private ServiceManager() throws ServiceException {
        try {
            // A missing file or a read error fails getInstance and leaves instance null, so a
            // later call tries again.
            props = new JProp("teas").getFilesEnv();
        } catch (Exception e) {
            throw new ServiceException("Cannot read teas.properties", e);
        }
    }

    public static synchronized ServiceManager getInstance() throws ServiceException {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * The first started service that is a TransactionService, or null.
     */
    public static Service getTransactionService() {
        return find(TransactionService.class);
    }

    public static Service getJmxService() throws ServiceException {
        Service s = find(JmxService.class);
        if (s == null) {
            throw new ServiceException("No JMX service");
        }
        return s;
    }

    /**
     * Returns the first recorded service of the type, or null when there is none or no instance
     * yet.
     */
    private static synchronized Service find(Class type) {
        if (instance == null) {
            return null;
        }
        for (int i = 0; i < instance.services.size(); i++) {
            if (type.isInstance(instance.services.elementAt(i))) {
                return (Service) instance.services.elementAt(i);
            }
        }
        return null;
    }

    public Service getService(String name) {
        for (int i = 0; i < services.size(); i++) {
            Service s = (Service) services.elementAt(i);
            if (s.getName().equals(name)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Inits and starts each service in turn; the first failure stops the ones already started.
     */
    public synchronized void startServices() throws ServiceException {
        // A missing teas.services means no services; "jtm, jmx" gives the tokens jtm and jmx after
        // trimming.
        StringTokenizer st = new StringTokenizer(props.getProperty("teas.services", ""), ",");
        while (st.hasMoreTokens()) {
            String name = st.nextToken().trim();
            String prefix = "teas.service." + name + ".";
            Service s;
            try {
                // A missing class key, or a class that is not a Service, fails here and is handled
                // by the catch below.
                s = (Service) Class.forName(props.getProperty(prefix + "class")).newInstance();
                s.setName(name);
                Context ctx = new NamingContext(new Hashtable(), null, new NamingServer());
                for (Enumeration e = props.propertyNames(); e.hasMoreElements();) {
                    String key = (String) e.nextElement();
                    if (key.startsWith(prefix)) {
                        // The prefix is cut off, so teas.service.jtm.timeout=30 is bound as
                        // timeout with the string value 30.
                        ctx.bind(key.substring(prefix.length()), props.getProperty(key));
                    }
                }
                s.init(ctx);
                // Recorded before start, so a service whose start fails is still stopped below;
                // one whose init fails is not.
                services.addElement(s);
                s.start();
            } catch (Exception e) {
                stopServices();
                // ServiceExceptions pass through unchanged; anything else is wrapped with the
                // service name.
                if (e instanceof ServiceException) {
                    throw (ServiceException) e;
                }
                throw new ServiceException("Cannot start the teas service " + name, e);
            }
        }
    }

    /**
     * Stops the services in reverse order; a failing stop does not keep the others running.
     */
    public synchronized void stopServices() {
        for (int i = services.size() - 1; i >= 0; i--) {
            Service s = (Service) services.elementAt(i);
            try {
                s.stop();
            } catch (Exception e) {
                // A failing stop is printed and the loop goes on to the earlier services.
                e.printStackTrace();
            }
        }
        // Emptying the list makes the static lookups return null and lets startServices begin
        // afresh.
        services.removeAllElements();
    }
}
