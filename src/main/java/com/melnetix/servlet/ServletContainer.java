package com.melnetix.servlet;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.servlet.adm.Adm;
import com.melnetix.servlet.connectionMethods.ConnectionMethod;
import com.melnetix.servlet.connectionMethods.ConnectionMethodException;
import com.melnetix.servlet.connectionMethods.ConnectionMethodManager;
import com.melnetix.servlet.servletManager.ServletManager;
import com.melnetix.tongServer.bootstrap.MelneTixConfig;

public class ServletContainer {
    private ConnectionMethodManager connectionMethodManager;
    private ServletManager servletManager;
    private boolean started = false;
    private LogChannel logChannel;
    private Adm adm;
    
    /**
     * Initialises this servlet container's log channel.
     */
    public void init() {
        logChannel = Logger.getCentralLogger().getChannel("Tongserver");    
    }
    
    /**
     * Starts this servlet container: creates its components, sets the servlet
     * manager's home and work directories from the MelneTix root and starts Tabasco.
     */ 
    public void start() {
        // Create other default servlet containers objects.
        initialize();
        started = true;
        String homeDir = MelneTixConfig.MELNETIX_ROOT;
        
        // initialize() must run first, because it creates the servlet manager this call reads.
        getServletManager().setHomeDir(homeDir);
        getServletManager().setWorkDir(homeDir + "/work");
        
        // Start Tabasco.
        getServletManager().startTabasco();
        try {
            // An Adm failure is only printed. start() still completes, and adm stays null.
            adm = new Adm();
        } catch (Exception e) {
            System.err.println(e);
        }
    }
    
    /**
     * Initialise components of the ServletContainer. 
     */
    private void initialize() {
        connectionMethodManager = new ConnectionMethodManager();
        servletManager = new ServletManager();
    }
    
    /**
     * Stop this servlet container
     */
    public void stop() {
        started = false;
        // Kill all connection methods
        String [] methodIDs = connectionMethodManager == null ? new String[0] : connectionMethodManager.getIDs();
        for (int i = 0; i < methodIDs.length; i++) {
            ConnectionMethod method = connectionMethodManager.get(methodIDs[i]);
            if (method != null) {
                // Disable every channel first; the methods are destroyed in a second pass.
                String[] channelIDs = method.getChannelIDs();
                for (int j = 0; j < channelIDs.length; j++) {
                    // Channel failures are ignored so that one bad channel does not stop the rest
                    // from being disabled.
                    try {
                        method.disableChannel(channelIDs[j]);
                    } catch (ConnectionMethodException e) {
                    }                           
                }
            }
        }
        // Destroy those that haven't died
        for (int i = 0; i < methodIDs.length; i++) {
            ConnectionMethod method = connectionMethodManager.get(methodIDs[i]);
            if (method != null) {
                try {
                    // Destroy errors are ignored so that every method is still attempted.
                    method.destroy();
                } catch (ConnectionMethodException e) {
                }
            }
        }
        // Stop the servlet manager
        if (servletManager != null) {
            servletManager.destroy();
            // After stop(), getServletManager() returns null until the container is started again.
            servletManager = null;
        }   
    }
       
    /**
     * Starts the container lazily on first use, and again after stop(). That rebuilds both
     * managers, so earlier references go stale.
     */
    public ConnectionMethodManager getConnectionMethodManager() {
        if ( ! started) {
            init();
            start();
        }
        return connectionMethodManager;
    }
    
    public ServletManager getServletManager() {
        return servletManager;
    }
    
}
