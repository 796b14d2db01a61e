package com.melnetix.deployment;

import java.io.IOException;
import java.net.URL;

/**
 * Makes a Deployment of the application at a URL.
 */
public interface Installer {
    /** The descriptors that tell the module type, in the order of the type numbers (0 EJB, 1 WAR, 2 EAR, 3 RAR). */
    String[] files = {"META-INF/ejb-jar.xml", "WEB-INF/web.xml", "META-INF/application.xml", "META-INF/ra.xml"};

    Deployment execute(InstallerFactory factory, URL url) throws J2eeDeploymentException, IOException;
}
