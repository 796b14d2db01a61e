/*
 * Holds what an installer found in one application: its URLs, descriptive names and its web, EJB
 * and connector modules. Each add method makes a Module for one local URL and puts that module's
 * libraries into the single commonUrls list. J2eeDeployer builds the EAR class loader and the web
 * class path from that list.
 */
package com.melnetix.deployment;

import java.io.Serializable;
import java.net.URL;
import java.util.Vector;

/**
 * An installed application: its type, where it lies, its modules and the class path they share.
 */
public class Deployment implements Serializable {

    public String name;
    /** -1 none, 0 EJB, 1 WAR, 2 EAR, 3 RAR: the index of its descriptor in Installer.files */
    public int type = -1;
    public URL sourceUrl;
    public URL localUrl;
    /**
     * Libraries of all modules together, in add order; a URL added by two modules appears twice.
     */
    public Vector commonUrls = new Vector();
    public String discription;
    public String displayName;
    public String largeIcon;
    public String smallIcon;
    public String earSecurityDomain;

    protected boolean isEar;
    protected Vector webModules = new Vector();
    protected Vector ejbModules = new Vector();
    protected Vector raModules = new Vector();

    public String getName() {
        return name;
    }

    public void setEar(boolean isEar) {
        this.isEar = isEar;
    }

    public boolean isEar() {
        return isEar;
    }

    public String getEarSecurityDomain() {
        return earSecurityDomain;
    }

    public URL getSourceUrl() {
        return sourceUrl;
    }

    public URL getLocalUrl() {
        return localUrl;
    }

    /**
     * These getters hand out the vectors themselves, so a caller's change alters this deployment.
     */
    public Vector getWebModules() {
        return webModules;
    }

    public Vector getEjbModules() {
        return ejbModules;
    }

    public Vector getRaModules() {
        return raModules;
    }

    public Module addWebModule(String name, String context, URL localUrl, URL[] libs) {
        Module m = newModule(name, localUrl, libs);
        // Only web modules carry a context root.
        m.setWebContext(context);
        webModules.add(m);
        return m;
    }

    public Module addEjbModule(String name, URL localUrl, URL[] libs) {
        Module m = newModule(name, localUrl, libs);
        ejbModules.add(m);
        return m;
    }

    public Module addRaModule(String name, URL localUrl, URL[] libs) {
        Module m = newModule(name, localUrl, libs);
        raModules.add(m);
        return m;
    }

    private Module newModule(String name, URL localUrl, URL[] libs) {
        Module m = new Module();
        m.name = name;
        m.localUrls.add(localUrl);
        for (int i = 0; i < libs.length; i++)
            commonUrls.add(libs[i]);
        return m;
    }
}
