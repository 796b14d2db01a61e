package com.melnetix.deployment;

import java.net.URL;

/**
 * Picks the Installer for an application URL: unpacked directories given by file: URLs.
 */
public class InstallerFactory {

    public Installer getInstaller(URL url) throws J2eeDeploymentException {
        if (url.getProtocol().startsWith("file"))
            return new LocalDirInstaller();
        throw new J2eeDeploymentException("No installer for " + url);
    }

    public Deployment install(URL url) throws J2eeDeploymentException, java.io.IOException {
        return getInstaller(url).execute(this, url);
    }
}
