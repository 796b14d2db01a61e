/*
 * Makes plain jars and zips available through a shared class loader. deploy parses the URL, adds
 * it as a repository of the loader registered under "#AppextUCL", and records the URL string in a
 * table that isDeployed checks. The filter accepts zips and jars that lack an EJB descriptor, so
 * jars with a descriptor are left to the EJB deployer.
 */
package com.melnetix.deployment;

import com.pelbevia.logging.LogChannel;
import com.pelbevia.logging.Logger;
import com.melnetix.earutil.EarLoaderCollector;
import com.melnetix.earutil.ServiceMBeanSupport;
import com.melnetix.earutil.StandardClassLoader;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.management.MBeanServer;

public class JarDeployer extends ServiceMBeanSupport implements JarDeployerMBean
{
    private static final String NL = "\n";

    private static final String APPLICATION = "Application";

    protected MBeanServer server;

    private static LogChannel logChannel =
            Logger.getCentralLogger().getChannel("Tongserver");

    protected String name;

    /**
     * The URLs deploy added, as given.
     */
    Hashtable deployedURLs = new Hashtable();

    public void startService() throws Exception
    {
    }

    public void stopService()
    {
    }

    public String getName()
    {
        return "Jar Deployer " + name;
    }

    public void deploy(String url)
            throws DeploymentException
    {
        // The one-element array feeds the loop below, which adds each URL as a repository of the
        // shared loader.
        URL[] urls = new URL[1];

        URL u = null;
            // A malformed URL is reported as a deployment error.
            try {
                u = new URL(url);
            }
            catch(MalformedURLException me) {
                // Only the message of the MalformedURLException is kept, and it is not attached as
                // the cause.
                throw new DeploymentException("Malformed URL " + url + ": " + me.getMessage());
            }
            urls[0] = u;

        // The loader registered under this key must be a StandardClassLoader, or the cast throws
        // ClassCastException.
        StandardClassLoader earLoader = (StandardClassLoader) EarLoaderCollector
                    .getInstance().getEarLoader("#AppextUCL");

        for(int i = 0; i < urls.length; i++) {
            earLoader.addRepository(urls[i].toString());
        }
        // Key and value are both the string exactly as passed, and isDeployed matches on that
        // string.
        deployedURLs.put(url, url);
    }

    public void undeploy(String url)
            throws DeploymentException
    {
    }

    public FilenameFilter getDeployableFilter()
    {
        return new FilenameFilter() {
            public boolean accept(File parent, String name) {
                boolean accepted = false;
                File file = new File(parent, name);

                if (file.isDirectory()) return false;

                // Accept plain zips and jars that are not EJB jars.

                String lowerCaseName = name.toLowerCase();

                if (!accepted) {
                    // Checked before the plain .zip rule, so "app.war.zip" or "APP.EAR.ZIP" is
                    // rejected, while "lib.zip" is accepted without being opened.
                    if (lowerCaseName.endsWith(".war.zip") || lowerCaseName.endsWith(".ear.zip")) {
                        return false;
                    }

                    if (lowerCaseName.endsWith(".zip")) {
                        return true;
                    }

                    if (lowerCaseName.endsWith(".jar"))
                    {
                        try {
                            JarFile jar = new JarFile(file);
                            Enumeration entries = jar.entries();
                            // A jar starts as accepted and is turned down only when it holds
                            // META-INF/ejb-jar.xml. This is the reverse of the EJB deployer's
                            // filter, so each readable jar matches exactly one of the two.
                            accepted = true;
                            while (entries.hasMoreElements()) {
                                JarEntry entry = (JarEntry) entries.nextElement();
                                if (entry.getName().equals("META-INF/ejb-jar.xml")) {
                                    accepted = false;
                                    jar.close();
                                    break;
                                }
                            }
                            jar.close();
                        } catch (IOException e) {
                            // When the jar cannot be opened, accepted is still false and the file
                            // is rejected.
                            e.printStackTrace();
                        }
                    }
                }
                return accepted;
            }
        };
    }

    public boolean isDeployed(String url) {
        return deployedURLs.containsKey(url);
    }

}
