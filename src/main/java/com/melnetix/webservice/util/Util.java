/*
 * Gives servlets access to the single WebServiceServiceManager, and through it to the shared
 * engine and the port-to-application table, by looking the manager up through JNDI.
 */
package com.melnetix.webservice.util;

import org.apache.axis.AxisFault;
import org.apache.axis.server.AxisServer;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.webservice.service.WebServiceServiceManager;

import java.util.Hashtable;

import javax.naming.InitialContext;
import javax.naming.NamingException;

public class Util {
    private static final int BUFFER_SIZE = 8192;

    public Util() {
    }

    /**
     * Each way of failing to reach the engine becomes the same AxisFault message: a naming error,
     * a null manager, or a manager without an engine.
     */
    public static AxisServer getEngine() throws AxisFault {
        WebServiceServiceManager man;
        try {
            man = getWebServiceServiceManager();
        } catch (NamingException e) {
            throw new AxisFault("Can't lookup Web Service Server.", e);
        }

        if (man == null) {
            throw new AxisFault("Can't lookup Web Service Server.");
        } else {
            AxisServer engine = man.getAxisServer();
            if (engine == null) {
                throw new AxisFault("Can't lookup Web Service Server.");
            } else {
                return engine;
            }
        }
    }

    /**
     * Unlike getEngine, this passes naming errors on unchanged.
     */
    public static Hashtable getWebService2Ear() throws NamingException {
        WebServiceServiceManager man = getWebServiceServiceManager();
        return man.getWebService2Ear();
    }

    public static WebServiceServiceManager getWebServiceServiceManager() throws NamingException {
        InitialContext ctx = new InitialContext();
        // The bound object's handle supplies the manager instance, which is cast to this class. A
        // different manager bound under this name fails with ClassCastException.
        ServiceManager serviceManager = (ServiceManager)ctx.lookup("ms:Services/WebServiceServiceManager");
        ServiceHandle serviceHandle = serviceManager.getHandle();
        return (WebServiceServiceManager)serviceHandle.getServiceManager();
    }
}
