/*
 * Creates and holds the single Axis engine shared by the web service applications, along with the
 * table recording which application deployed each service. The constructor first copies the
 * bundled server configuration into the server's bin directory. It then starts an AxisServer on
 * that file, or on the library defaults if the copy threw. Servlets reach this object through
 * Util, which looks it up by name: DeployServlet sends deployment documents to the engine and
 * records entries in the table, and TransportServlet serves requests with the same engine. The
 * manager lifecycle methods do no work, and every service lookup method throws.
 */
package com.melnetix.webservice.service;

import org.apache.axis.configuration.FileProvider;
import org.apache.axis.server.AxisServer;
import org.apache.axis.utils.ClassUtils;
import com.melnetix.tongServer.ClientIdentity;
import com.melnetix.tongServer.Selector;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;
import com.melnetix.tongServer.service.Service;
import com.melnetix.tongServer.service.ServiceException;
import com.melnetix.tongServer.service.ServiceHandle;
import com.melnetix.tongServer.service.ServiceKey;
import com.melnetix.tongServer.service.ServiceManager;
import com.melnetix.tongServer.service.ServiceManagerException;
import com.melnetix.tongServer.service.ServiceMessageMailbox;
import com.melnetix.tongServer.service.ServiceNoLongerAvailableException;
import com.melnetix.tongServer.service.ServiceNotAvailableException;
import com.melnetix.tongServer.service.ServiceNotImplementedException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

public class WebServiceServiceManager implements ServiceManager {
    private ServiceHandle serviceHandle;
    private AxisServer axisServer;
    /**
     * Not referenced anywhere in the server.
     */
    public final String ATTR_AXIS_ENGINE = "MelneTixAxisEngine";
    /**
     * Maps a deployed service's port name to the name of the application directory that deployed
     * it. DeployServlet.register adds an entry on deploy and removes it on undeploy. Hashtable
     * synchronizes each put and remove, so servlets of different applications can update it
     * concurrently.
     */
    private Hashtable webService2Ear;
    /**
     * Lazily filled class object, used only as the anchor for loading the configuration resource,
     * and looked up once on the first copy.
     */
    static Class axisServerClass;

    public WebServiceServiceManager() {
        // The handle carries this instance. Util later casts the result of the handle's
        // getServiceManager back to this class.
        serviceHandle = new ServiceHandle("WebServiceServiceManager", this);
        webService2Ear = new Hashtable();

        String serverConfig = null;
        try {
            // Must run before the AxisServer is created, which reads the copied file. A failed copy
            // is only printed, and startup continues with the library's own configuration.
            serverConfig = this.copyServerConfig();
        } catch (IOException e) {
            System.out.println("IOException happened when created server config file!");
            e.printStackTrace();
        }

        // The file is given to this engine alone: the servlets of the applications read
        // axis.ServerConfigFile as a path inside their WEB-INF.
        axisServer = serverConfig == null ? new AxisServer() : new AxisServer(new FileProvider(serverConfig));
        axisServer.start();
    }

    /**
     * Copies the bundled server-config.wsdd into MELNETIX_ROOT/bin and returns its path.
     */
    private String copyServerConfig() throws IOException {
        // Built as MELNETIX_ROOT, then bin, then server-config.wsdd, joined with the platform
        // separator.
        String serverConfig = (new StringBuffer()).append(MelneTixConfig.MELNETIX_ROOT).append(File.separator).append("bin").append(File.separator).append("server-config.wsdd").toString();
        // An existing copy is deleted first, so each start rewrites the file from the bundled
        // resource and drops any edits made to the earlier copy.
        File file = new File(serverConfig);
        if (file.exists()) {
            file.delete();
        }

        // The resource is resolved relative to AxisServer's class, so the server-config.wsdd
        // packaged beside Axis is the source.
        InputStream in = ClassUtils.getResourceAsStream(axisServerClass == null ? (axisServerClass = classForName("org.apache.axis.server.AxisServer")) : axisServerClass, "server-config.wsdd");
        file.createNewFile();
        OutputStream out = new FileOutputStream(file);
        byte[] buffer = new byte[4096];
        int count = 0;

        // count starts at zero, so the first pass only reads; each later pass writes what the
        // previous read returned, and the loop ends when read returns -1. For a 10000-byte
        // resource the reads return 4096, 4096, 1808, then -1.
        do {
            if (count != 0) {
                out.write(buffer, 0, count);
            }

            count = in.read(buffer, 0, buffer.length);
        } while (count != -1);

        out.flush();
        in.close();
        out.close();
        // Returned only after the file is fully written and closed, so Axis never sees a partial file.
        return serverConfig;
    }

    public AxisServer getAxisServer() {
        return axisServer;
    }

    public Hashtable getWebService2Ear() {
        return webService2Ear;
    }

    public void doInit() throws Exception {
    }

    public ServiceHandle getHandle() {
        return this.serviceHandle;
    }

    public ServiceHandle[] getDependencies() {
        // Declares the naming service as a prerequisite by name only; no manager is attached to
        // that handle.
        return new ServiceHandle[]{new ServiceHandle("NamingServiceManager", null)};
    }

    /**
     * Delegates to the empty doInit and wraps anything it throws in ServiceManagerException; the
     * mailbox is not used.
     */
    public void init(ServiceMessageMailbox mailBox) throws ServiceManagerException {
        try {
            this.doInit();
        } catch (Exception e) {
            throw new ServiceManagerException(e);
        }
    }

    public void run() {
    }

    /**
     * This manager hands out no services: this and the following three methods fail on every call.
     */
    public Service generateService(Class serviceClass, ClientIdentity client) throws ServiceManagerException, ServiceNotAvailableException, ServiceNoLongerAvailableException, ServiceNotImplementedException {
        throw new ServiceNotImplementedException(serviceClass);
    }

    public ServiceKey passivateService(Service service) throws ServiceException {
        throw new ServiceException("WebServiceServiceManager does not implement passivateService");
    }

    public Service activateService(ServiceKey serviceKey) throws ServiceException, ServiceNoLongerAvailableException {
        throw new ServiceException("WebServiceServiceManager does not implement activateService");
    }

    public Service[] getActiveServices(Selector selector) throws ServiceException, ServiceNoLongerAvailableException {
        throw new ServiceException("WebServiceServiceManager does not implement getActiveServices");
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked error, so copyServerConfig
     * needs no ClassNotFoundException handling.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
